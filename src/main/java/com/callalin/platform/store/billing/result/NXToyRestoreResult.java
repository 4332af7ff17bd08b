/*
 * Holds the restore reply as a list of RestoreStamp entries, each carrying a stamp's token, id,
 * payloads, product ids and transaction status.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 주문내역 복원을 요청한 결과
 */
public class NXToyRestoreResult extends NXToyResult {

    // success case fields
    public List<RestoreStamp> restore_stamps = new ArrayList<>();

    // constructor
    public NXToyRestoreResult() {
    }

    public NXToyRestoreResult(int returnCode, String message) {
        super(returnCode, message);
    }

    public NXToyRestoreResult(int returnCode, String message, String returnDesc) {
        super(returnCode, message, returnDesc);
    }

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * NXToyRestoreResult and cannot be created without one.
     */
    public class RestoreStamp extends NXClassInfo {
        public String stamp_token;
        public String stamp_id;
        public String service_payload;
        public String stamp_payload;
        public List<String> product_ids;
        public int tx_status;
    }
}
