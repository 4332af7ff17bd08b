/*
 * Callback through which NxTimeSyncWorker passes each non-null reply on as raw text.
 */
package com.callalin.nexonanalyticssdk;

/**
 * Gets the time-sync server's JSON reply.
 */
interface NxTimeSyncCallback {
    void setUpTimeSyncInfo(String timeSyncInfoSet);
}
