package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * 사용자 정보와 상품 정보로 issue 처리를 요청한 결과
 */
public class NXToyIssueResult extends NXToyResult {

    // success case fields
    public String stamp_id;
    /**
     * These fields are filled only on success, and stay null otherwise.
     */
    public String enc_user_id;
    public String payload;

    // constructor
    public NXToyIssueResult() {
    }

    /**
     * This two-argument form relies on the base class's default for the description.
     */
    public NXToyIssueResult(int returnCode, String message) {
        super(returnCode, message);
    }

    public NXToyIssueResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }
}
