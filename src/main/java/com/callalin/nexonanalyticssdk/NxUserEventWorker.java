/*
 * Asks NxDisplayEventInfo for the body of touches gathered since the last run and, when there is
 * one, stores it stamped with the current uptime. The false flag keeps it out of the summary
 * counts.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import java.util.Map;

/**
 * Stores the touches collected since the last run as one input-event log.
 */
class NxUserEventWorker implements Runnable {

    @Override
    public void run() {
        Map<String, Object> body = NxDisplayEventInfo.getInstance().getInputEventSequeceBody();
        if (body != null) {
            NxLogManager.getInstance().enqueueCoreLog(SystemClock.uptimeMillis(),
                    NxDisplayEventInfo.KEY_INPUT_EVENT_SEQUENCE_TYPE, body, false);
        }
    }
}
