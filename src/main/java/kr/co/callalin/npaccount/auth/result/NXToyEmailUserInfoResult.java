/*
 * Holds email account details for the GetEmailUserInfo request. Unlike most results here, the
 * fields sit directly on the object instead of in an inner ResultSet. Both shorter constructors
 * delegate to the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyEmailUserInfo;

public class NXToyEmailUserInfoResult extends NXToyResult {
    public NXToyEmailUserInfoResult() {
        this(0, "", "");
    }

    public NXToyEmailUserInfoResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyEmailUserInfoResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetEmailUserInfo.getValue());
    }

    public String email;
    public String npsn;
    public String auth_type;
    /**
     * An int flag that is 0 until set.
     */
    public int verified;
    /**
     * Extra account data kept in a separate model object, null until set.
     */
    public NXToyEmailUserInfo extend;
}
