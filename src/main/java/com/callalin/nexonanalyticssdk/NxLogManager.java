/*
 * Single shared instance that turns handler requests into stored logs. initialize opens the
 * database, starts the clock and log key, builds the NxLogCreator and starts the scheduler. Each
 * enqueue method unpacks a request map into a type and a body, and they all end in enqueueCoreLog,
 * which writes one row. currentState gates everything: it stays 0 until initialize succeeds and
 * drops back to 0 on stop or on any database failure, after which logs are dropped until
 * initialize runs again.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Turns the requests of NxMsgHandlerThread into stored logs and runs the schedule. A request's
 * data holds "uptime" (SystemClock.uptimeMillis at enqueue) and the fields of its kind.
 */
class NxLogManager {
    static final String TYPE_STAGE = "NXLog_StageM";
    static final String TYPE_ERROR = "NXLog_ErrorM";
    static final String TYPE_FUNNEL = "NXLog_FunnelM";
    static final String TYPE_DEV = "NXLog_DevM";
    static final String TYPE_SYSTEM_INFO = "NXLog_SystemInfoM";
    static final String TYPE_SUMMARY = "NXLog_SummaryM";

    /**
     * 0: logs are dropped (not started, stopped, or the server turned logging off); 1: started,
     * time not synced yet; 3: started with the server's time.
     */
    static int currentState = 0;

    private static final NxLogManager instance = new NxLogManager();
    /**
     * One scheduler for the life of the process. stop cancels its jobs, and initialize starts them
     * again.
     */
    private final NxScheduler scheduler = new NxScheduler();
    /**
     * Null until initialize gets past the database steps. enqueueCoreLog reaches it only after the
     * currentState check, which is still 0 before then.
     */
    private NxLogCreator logCreator;

    static NxLogManager getInstance() {
        return instance;
    }

    private NxDatabase database() {
        return NxDatabase.getInstance(NxContextManager.getInstance().getContext());
    }

    /**
     * Opens the database, starts a new log key with the wall clock as its base time, queues the
     * SDK exceptions of earlier runs, then syncs the time and starts the workers.
     */
    void initialize() {
        Context context = NxContextManager.getInstance().getContext();
        NxLogcat.initLogcatLevel(context);
        NxNetwork.getInstance().initialize();
        NxLogInfo logInfo = NxLogInfo.getInstance();
        try {
            NxDatabase database = database();
            database.connect();
            logInfo.start(context);
            // Each run inserts its own base time and gets a fresh key, so the relative times of
            // different runs are kept apart.
            database.insertBaseTimeAndCreateLogKey(logInfo.getBaseTime());
            logInfo.setCurrentLogKey(database.getLatestLogKey());
            // A zero begin time means no summary window is open yet, so the first window opens at
            // this run's start. Later runs keep the window already stored.
            if (database.getSummaryBeginTime() == 0) database.insertSummaryBeginTime(logInfo.getBaseTime());
        } catch (NxDatabaseException e) {
            // On failure the state stays 0, so every later log is dropped and no worker is
            // started.
            new NxExceptionManager().writeException(e);
            return;
        }
        logCreator = new NxLogCreator(logInfo);
        // Set before the exception log is queued, because enqueueCoreLog drops everything while
        // the state is 0.
        currentState = 1;
        List<Map<String, Object>> exceptions = new NxExceptionManager().readException();
        if (exceptions != null) {
            Map<String, Object> body = new HashMap<>();
            body.put(NxExceptionManager.EXCEPTION_ARRAY_KEY, exceptions);
            // Marked as not a game log, so it does not enter the summary counts.
            enqueueCoreLog(SystemClock.uptimeMillis(), NxExceptionManager.TYPE_SDK_EXCEPTION, body, false);
        }
        scheduler.startAll();
    }

    /**
     * Starts with the settings of a test tool (log server, batch size, storage limit, period).
     */
    void initialize_TEST(Map<String, Object> parameterMap) {
        // The test settings are put in place before initialize starts the workers that use them.
        scheduler.setUpConfigInfo_TEST(parameterMap);
        initialize();
    }

    void stop() {
        // Zeroed before cancelling, so requests that arrive while the workers are being cancelled
        // are dropped.
        currentState = 0;
        scheduler.cancelAll();
    }

    void enqueueStageLog(Map<String, Object> data) {
        Map<String, Object> body = new HashMap<>();
        body.put("stagecode", data.get("code"));
        body.put("comment", data.get("comment"));
        // Needs "uptime" as a Long. A missing value fails on unboxing.
        enqueueCoreLog((Long) data.get("uptime"), TYPE_STAGE, body, true);
    }

    void enqueueErrorLog(Map<String, Object> data) {
        Map<String, Object> body = new HashMap<>();
        body.put("errorcode", data.get("code"));
        body.put("comment", data.get("comment"));
        enqueueCoreLog((Long) data.get("uptime"), TYPE_ERROR, body, true);
    }

    /**
     * A log of "type" with "body", or of an INxLog under "nxlog" (read only now). A log with a name
     * under "once" is stored only the first time that name comes.
     */
    @SuppressWarnings("unchecked")
    void enqueueLog(Map<String, Object> data) {
        INxLog nxLog = (INxLog) data.get("nxlog");
        // When both are present, an INxLog takes precedence over "type" and "body".
        String type = nxLog != null ? nxLog.getTypeName() : (String) data.get("type");
        Map<String, Object> body = nxLog != null ? nxLog.getNxLogBody() : (Map<String, Object>) data.get("body");
        String once = (String) data.get("once");
        // Checked before the funnel table is touched, so a stopped manager records no once-names.
        if (currentState == 0) return;
        if (once != null) {
            try {
                // For example, if "tutorial" was stored earlier, a second request with that name
                // returns here and nothing is logged.
                if (database().loadFunnelNames().contains(once)) return;
                database().insertFunnelName(once);
            } catch (NxDatabaseException e) {
                // A database error here stops logging altogether, just as it does in
                // enqueueCoreLog.
                fail(e);
                return;
            }
        }
        enqueueCoreLog((Long) data.get("uptime"), type, body, true);
    }

    /**
     * The game's system info with the device's own readings added.
     */
    @SuppressWarnings("unchecked")
    void enqueueSystemInfoLog(Map<String, Object> data) {
        Map<String, Object> body = (Map<String, Object>) data.get("body");
        // The game's map itself is passed in, so whatever fillSystemLogBody adds to it is stored
        // along with the game's own fields.
        NxSnapshotWorker.fillSystemLogBody(body);
        enqueueCoreLog((Long) data.get("uptime"), TYPE_SYSTEM_INFO, body, true);
    }

    /**
     * Sends at once, then every "period" of "unit".
     */
    void restartLogSender(Map<String, Object> data) {
        if (currentState == 0) return;
        // Cancelled before rescheduling so that only one sender runs. The initial delay of 0 sends
        // right away.
        scheduler.cancelLogSender();
        scheduler.scheduleLogSender(0, (Long) data.get("period"), (TimeUnit) data.get("unit"));
    }

    /**
     * Stores one log under the current log key, its time kept as the uptime passed since start.
     * Game logs (isNxLogType) are counted as requested for the summary. Past the send counter the
     * sender runs at once.
     */
    synchronized void enqueueCoreLog(long upTime, String type, Map<String, Object> body, boolean isNxLogType) {
        if (currentState == 0) return;
        NxLogInfo logInfo = NxLogInfo.getInstance();
        // The creator is shared across callers, which is why this method is synchronized: the
        // header, body and toString of one log must not interleave with another's.
        logCreator.createHeaderLog();
        // A body the creator rejects is only logged to logcat. Nothing is stored or counted.
        if (!logCreator.addBodyLog(type, body)) {
            NxLogcat.w("Log dropped, type : " + type);
            return;
        }
        try {
            NxDatabase database = database();
            // The stored time is relative to start. For example, upTime 12,500 with a start at
            // 10,000 stores 2,500.
            database.insertLog(logCreator.toString(), logInfo.getCurrentLogKey(), logInfo.getTargetUpTimeInSdk(upTime), type, isNxLogType);
            // Only game logs are counted for the summary. SDK logs such as summaries, exceptions
            // and input events are not.
            if (isNxLogType) database.insertSummaryInfo(type, 2);
            scheduler.executeLogSenderInOverCounter();
        } catch (NxDatabaseException e) {
            fail(e);
        }
    }

    private void fail(NxDatabaseException e) {
        // Stops first so that nothing more is stored after a failed write, then records the
        // exception, which a later initialize reads back and queues.
        stop();
        new NxExceptionManager().writeException(e);
    }
}
