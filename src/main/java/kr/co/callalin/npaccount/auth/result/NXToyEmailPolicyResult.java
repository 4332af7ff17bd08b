/*
 * Carries a subscription flag and a policy for the email policy response. None of its constructors
 * passes a request tag to NXToyResult.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

public class NXToyEmailPolicyResult extends NXToyResult {
    /**
     * Delegates to the three-argument constructor with status 0 and empty strings.
     */
    public NXToyEmailPolicyResult() {
        this(0, "", "");
    }

    /**
     * Calls the parent's two-argument constructor directly rather than this class's three-argument
     * one.
     */
    public NXToyEmailPolicyResult(int statusCode, String errorCode) {
        super(statusCode, errorCode);
    }

    public NXToyEmailPolicyResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * An int, not a boolean, and it stays 0 until set.
         */
        public int isSubscription;
        public NXPPolicy policy;
    }
}
