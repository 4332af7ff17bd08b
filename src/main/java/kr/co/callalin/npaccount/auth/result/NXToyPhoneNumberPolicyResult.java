/*
 * Holds the isSubscription flag and the policy of a phone number policy reply; constructors chain
 * down to the three-argument one, with status 0 and empty strings by default.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * Result of the phone number policy requests, shaped like NXToyEmailPolicyResult. It passes no
 * request tag; the policy manager sets the tag of the call it answers.
 */
public class NXToyPhoneNumberPolicyResult extends NXToyResult {
    public NXToyPhoneNumberPolicyResult() {
        this(0, "", "");
    }

    public NXToyPhoneNumberPolicyResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyPhoneNumberPolicyResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Reads 0 until a reply is parsed into it, and policy reads null until then, so a default
         * instance looks like a zero flag with no policy.
         */
        public int isSubscription;
        public NXPPolicy policy;
    }
}
