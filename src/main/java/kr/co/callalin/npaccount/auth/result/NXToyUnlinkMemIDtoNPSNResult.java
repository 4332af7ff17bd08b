/*
 * Result of the unlink call; all three constructors end in the last one, which always sets the
 * SNSDisconnect tag, and any missing texts become empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * This result carries no payload. The counterpart of NXToyLinkMemIDtoNPSNResult, tagged
 * SNSDisconnect.
 */
public class NXToyUnlinkMemIDtoNPSNResult extends NXToyResult {
    public NXToyUnlinkMemIDtoNPSNResult() {
        // Status 0 with empty texts.
        this(0, "", "");
    }

    public NXToyUnlinkMemIDtoNPSNResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyUnlinkMemIDtoNPSNResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.SNSDisconnect.getValue());
    }
}
