/*
 * Carries the login response and defines three constants for the kind of login outcome. The
 * three-argument constructor tags the result with Login. The four-argument one accepts any tag, so
 * the same shape can answer other requests. The shorter constructors chain to the three-argument
 * one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLoginResult extends NXToyResult {
    /**
     * Values for ResultSet.loginResultType: 0 for login, 1 for link and 2 for change. An unset
     * field is 0, so it reads as a plain login.
     */
    public final static int LOGIN_RESULT_TYPE_LOGIN = 0;
    public final static int LOGIN_RESULT_TYPE_LINK = 1;
    public final static int LOGIN_RESULT_TYPE_CHANGE = 2;

    public NXToyLoginResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.Login.getValue());
    }

    /**
     * Lets callers reuse this result type under a different request tag.
     */
    public NXToyLoginResult(int statusCode, String errorCode, String errorMessage, int requestTag) {
        super(statusCode, errorCode, errorMessage, requestTag);
    }

    public NXToyLoginResult() {
        this(0,"","") ;
    }

    public NXToyLoginResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "") ;
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public int isNewUser;
        public int loginResultType;
        public String npToken;
        public List<NXToyTerm> termsAgree;
        /**
         * A long defaulting to 0. The String fields and the terms list default to null.
         */
        public long npSN;
        public String npaCode;
        /**
         * An int that stays 0 unless set.
         */
        public int withdrawExpiresIn;
        public String umKey;
    }
}
