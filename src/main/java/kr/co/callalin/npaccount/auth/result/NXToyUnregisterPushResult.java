/*
 * Result of the push unregister call; its constructors chain down to the three-argument one,
 * filling any missing texts with empty strings before handing them to the base.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of UnregisterPush. It carries no payload, and no tag has been given to this call.
 */
public class NXToyUnregisterPushResult extends NXToyResult {
    public NXToyUnregisterPushResult() {
        this(0, "", "");
    }

    public NXToyUnregisterPushResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyUnregisterPushResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }
}
