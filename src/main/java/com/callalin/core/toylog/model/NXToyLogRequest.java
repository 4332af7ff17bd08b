/*
 * Mutable holder that ties a log entry to the byte-array request that posts it, with a flag
 * marking whether it was sent.
 */
package com.callalin.core.toylog.model;

import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;

/**
 * A log entry waiting in the plex logger's buffer, with the request that posts it.
 */
public class NXToyLogRequest {
    /**
     * Starts false and changes only through setSentLog; nothing in this class ties it to the
     * request's outcome.
     */
    private boolean sentLog;
    private NXToyLog toyLog;
    private NXToyByteArrayRequest volleyByteArrayRequest;

    public boolean isSentLog() {
        return sentLog;
    }

    public void setSentLog(boolean sentLog) {
        this.sentLog = sentLog;
    }

    public NXToyLog getToyLog() {
        return toyLog;
    }

    public void setToyLog(NXToyLog toyLog) {
        this.toyLog = toyLog;
    }

    public NXToyByteArrayRequest getVolleyByteArrayRequest() {
        return volleyByteArrayRequest;
    }

    public void setVolleyByteArrayRequest(NXToyByteArrayRequest volleyByteArrayRequest) {
        this.volleyByteArrayRequest = volleyByteArrayRequest;
    }
}
