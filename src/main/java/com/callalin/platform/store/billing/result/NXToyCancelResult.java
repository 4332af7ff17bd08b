/*
 * Holds a cancel reply whose success field is stamp_id.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * stamp 아이디로 cancel 처리를 요청한 결과
 */
public class NXToyCancelResult extends NXToyResult {

    // success case fields
    public String stamp_id;

    // constructor
    public NXToyCancelResult() {
        // Defaults to code 0 and empty strings; the two-argument form likewise fills returnDesc
        // with an empty string.
        this(0, "", "");
    }

    public NXToyCancelResult(int returnCode, String message) {
        this(returnCode, message, "");
    }

    public NXToyCancelResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }
}
