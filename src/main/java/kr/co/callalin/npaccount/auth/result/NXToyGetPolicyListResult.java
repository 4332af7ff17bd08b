/*
 * Wraps the list of policies returned for GetPolicyList. The no-argument and two-argument
 * constructors fill in defaults and chain to the three-argument one, which attaches the tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

public class NXToyGetPolicyListResult extends NXToyResult {
    public NXToyGetPolicyListResult() {
        this(0, "", "");
    }

    public NXToyGetPolicyListResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyGetPolicyListResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetPolicyList.getValue());
    }

    /**
     * Created along with the result, so result.policyList can be read without a null check on
     * result itself.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null rather than empty until assigned, so a missing list and an empty list are different
         * states.
         */
        public List<NXPPolicy> policyList;
    }
}
