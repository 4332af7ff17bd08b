package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * stamp 아이디를 담아 purchase 처리를 요청한 결과
 */
public class NXToyPurchaseResult extends NXToyResult {

    // success case fields
    public String stamp_token;
    /**
     * The stamp_token is what a later NXPFinishRequest must send.
     */
    public String stamp_id;

    // constructor
    public NXToyPurchaseResult() {
    }

    /**
     * This two-argument form relies on the base class's default for the description.
     */
    public NXToyPurchaseResult(int returnCode, String message) {
        super(returnCode, message);
    }

    public NXToyPurchaseResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }
}
