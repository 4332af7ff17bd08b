/*
 * Carries product id, name, price text, a subscription flag and a policy for the funds-settlement
 * policy response. The shorter constructors chain to the three-argument one, which calls the
 * parent without a request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

public class NXToyFundsSettlementPolicyResult extends NXToyResult {

    /**
     * Declared before the constructors, yet still initialised in each of them, because field
     * initializers run right after the super call.
     */
    public ResultSet result = new ResultSet();

    public NXToyFundsSettlementPolicyResult() {
        this(0, "", "");
    }

    public NXToyFundsSettlementPolicyResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyFundsSettlementPolicyResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public class ResultSet extends NXClassInfo {
        public String productId;
        public String itemName;
        /**
         * A String, so any numeric handling is up to the caller.
         */
        public String itemPrice;
        public int isSubscription;
        public NXPPolicy policy;
    }
}
