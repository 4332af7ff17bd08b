/*
 * Takes the pending counts from the database and stamps them with the window from the stored begin
 * time to now. It stores them as a summary log, then moves the begin time up to now so the next
 * summary starts where this one ended. A database failure stops logging.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.Map;

/**
 * Sends the counts of game logs requested, sent and dropped since the last summary, with the
 * window they cover.
 */
class NxLogSummaryWorker implements Runnable {

    @Override
    public void run() {
        try {
            NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
            NxLogInfo logInfo = NxLogInfo.getInstance();
            Map<String, Object> summary = database.popSummaryInfo();
            // With no counts the begin time is left as is, so the window keeps growing until a run
            // finds counts.
            if (summary == null) return;
            long now = logInfo.getBaseTime() + logInfo.getSdkPlayTime();
            summary.put("begintime", NxUtils.convertToTimeString(database.getSummaryBeginTime(), logInfo.isTimeSync()));
            summary.put("endtime", NxUtils.convertToTimeString(now, logInfo.isTimeSync()));
            NxLogManager.getInstance().enqueueCoreLog(SystemClock.uptimeMillis(), NxLogManager.TYPE_SUMMARY, summary, false);
            database.updateSummaryBeginTime(now);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();
            new NxExceptionManager().writeException(e);
        }
    }
}
