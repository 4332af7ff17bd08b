/*
 * Holds the enter reply; unlike the cancel and finish results, its no-argument and two-argument
 * constructors call the matching base constructors instead of supplying empty strings.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * 토이 서버에 enter 정보를 요청한 결과
 */
public class NXToyEnterResult extends NXToyResult {

    // success case fields
    public String market_type;
    public String client_id;
    public String public_key_data;

    // constructor
    public NXToyEnterResult() {
    }

    public NXToyEnterResult(int returnCode, String message) {
        super(returnCode, message);
    }

    public NXToyEnterResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }
}
