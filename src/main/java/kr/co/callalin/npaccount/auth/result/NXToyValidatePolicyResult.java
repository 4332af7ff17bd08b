/*
 * Result of the policy check: every constructor reaches the three-argument one, which always tags
 * the result ValidatePolicy, and the nested set holds the integer policy code.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of ValidatePolicy: the policy code the server settled on (e.g. 2501 for a user outside the policy).
 */
public class NXToyValidatePolicyResult extends NXToyResult {
    public NXToyValidatePolicyResult() {
        // Code 0 and empty texts; result.code also stays 0 until something sets it.
        this(0, "", "");
    }

    public NXToyValidatePolicyResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyValidatePolicyResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.ValidatePolicy.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public int code;
    }
}
