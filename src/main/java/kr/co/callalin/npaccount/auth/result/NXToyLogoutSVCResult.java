/*
 * A status-only result for the Logout request, with no payload. The shorter constructors chain to
 * the three-argument one, which sets the tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLogoutSVCResult extends NXToyResult {

    /**
     * Status 0 with empty error strings.
     */
    public NXToyLogoutSVCResult() {
        this(0, "", "");
    }

    public NXToyLogoutSVCResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyLogoutSVCResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.Logout.getValue());
    }

}
