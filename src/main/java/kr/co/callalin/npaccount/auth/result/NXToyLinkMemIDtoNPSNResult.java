/*
 * A status-only result with no payload, tagged with the SNSConnect request value. The no-argument
 * and two-argument constructors chain to the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLinkMemIDtoNPSNResult extends NXToyResult {
    public NXToyLinkMemIDtoNPSNResult() {
        this(0, "", "");
    }

    public NXToyLinkMemIDtoNPSNResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    /**
     * The only constructor that calls the parent, and it supplies the SNSConnect tag.
     */
    public NXToyLinkMemIDtoNPSNResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.SNSConnect.getValue());
    }
}
