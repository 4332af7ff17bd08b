/*
 * Carries the push policies for GetPushPolicy inside an eagerly created ResultSet. The no-argument
 * and two-argument constructors default the missing error strings and call the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

public class NXToyGetPushPolicyResult extends NXToyResult {
    /**
     * Status 0 with empty error strings.
     */
    public NXToyGetPushPolicyResult() {
        this(0, "", "");
    }

    public NXToyGetPushPolicyResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyGetPushPolicyResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetPushPolicy.getValue());
    }


    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * One holder for all push policies, typed from the push package; null until set.
         */
        public NXPPushPolicies policies;
    }
}
