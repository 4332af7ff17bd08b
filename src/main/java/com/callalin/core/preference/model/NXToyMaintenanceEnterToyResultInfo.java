/*
 * Holds a received result together with the earliest time it may be sent again, which is one
 * minute after it was received.
 */
package com.callalin.core.preference.model;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMaintenanceEnterToyResultInfo {

    private final long delayTime = 60 * 1000;
    private long nextSendingTime;
    private NXToyResult enterToyResult;

    public NXToyMaintenanceEnterToyResultInfo(long receiveTime, NXToyResult result) {
        // Units follow receiveTime, so in milliseconds a receive time of 5000 gives 65000.
        nextSendingTime = delayTime + receiveTime;
        enterToyResult = result;
    }

    public NXToyResult getEnterToyResult() {
        return enterToyResult;
    }

    public long getNextSendingTime() {
        return nextSendingTime;
    }
}
