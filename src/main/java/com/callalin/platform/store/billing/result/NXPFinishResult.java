package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * stamp 토큰에 대한 finish 처리를 요청한 결과
 */
public class NXPFinishResult extends NXToyResult {

    // success case fields
    public String stamp_token;

    // constructor
    public NXPFinishResult() {
        // A default instance starts with return code 0 and empty message and description strings.
        this(0, "", "");
    }

    public NXPFinishResult(int returnCode, String message) {
        this(returnCode, message, "");
    }

    /**
     * Every constructor ends here, so the base class always receives all three values.
     */
    public NXPFinishResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }
}
