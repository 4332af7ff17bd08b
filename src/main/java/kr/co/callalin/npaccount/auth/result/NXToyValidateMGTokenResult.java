/*
 * Result of the migration token check; like the other results without a payload, its constructors
 * chain to the three-argument one, which passes the status and texts to the base.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of ValidateMGToken: errorCode alone says whether the migration token is valid. No tag has
 * been given to this call, so none is passed.
 */
public class NXToyValidateMGTokenResult extends NXToyResult {
    public NXToyValidateMGTokenResult() {
        // Status 0 and empty texts.
        this(0, "", "");
    }

    public NXToyValidateMGTokenResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyValidateMGTokenResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }
}
