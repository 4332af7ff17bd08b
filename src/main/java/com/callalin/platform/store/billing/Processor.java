/*
 * willProcess only reads the transaction and writes one info log line with its state, product id
 * and stamp id as key-value pairs; it changes nothing.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * Hook run before every step of every order: it records the transaction's progress in the
 * SDK's log (sent to the log collector when sending is on), so a payment can be traced step by
 * step.
 */
class Processor {
    static void willProcess(Transaction transaction) {
        ToyLog.i("Billing transaction will process.", "state", transaction.getState(), "productId", transaction.getProductId(),
                "stampId", transaction.getStampId());
    }
}
