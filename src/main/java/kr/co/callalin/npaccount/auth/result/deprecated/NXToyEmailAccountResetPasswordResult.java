/*
 * Result type for an email account password reset that adds no fields of its own; its constructors
 * only pass the error code, text and optional detail to NXToyResult.
 */
package kr.co.callalin.npaccount.auth.result.deprecated;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyEmailAccountResetPasswordResult extends NXToyResult {
    public NXToyEmailAccountResetPasswordResult() {}
    public NXToyEmailAccountResetPasswordResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
    public NXToyEmailAccountResetPasswordResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
