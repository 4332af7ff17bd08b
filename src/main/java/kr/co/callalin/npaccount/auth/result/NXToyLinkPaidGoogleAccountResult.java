/*
 * A status-only result for the LinkPaidGoogleAccount request, with no payload fields. Callers get
 * only the status code, error code and message passed to the parent.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLinkPaidGoogleAccountResult extends NXToyResult {
    /**
     * Status 0 with empty error strings, through the three-argument constructor.
     */
    public NXToyLinkPaidGoogleAccountResult() {
        this(0, "", "");
    }

    public NXToyLinkPaidGoogleAccountResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyLinkPaidGoogleAccountResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.LinkPaidGoogleAccount.getValue());
    }

}
