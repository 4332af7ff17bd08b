/*
 * Holds a consume reply's stamp token and product ids, alongside the code and message handled by
 * the base result.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * stamp 아이디를 보내면서 consume 처리를 요청한 결과
 */
public class NXToyConsumeResult extends NXToyResult {

    // success case fields
    public String stamp_token;
    /**
     * Starts as an empty list, so it is non-null even when nothing is ever set into it.
     */
    public List<String> product_id = new ArrayList<>();

    // constructor
    public NXToyConsumeResult() {
    }

    public NXToyConsumeResult(int returnCode, String message) {
        super(returnCode, message);
    }

    public NXToyConsumeResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }
}
