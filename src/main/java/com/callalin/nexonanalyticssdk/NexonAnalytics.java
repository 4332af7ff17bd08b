/*
 * Singleton front end that turns each game call into work for one handler thread, so requests are
 * handled in the order they were made. send packs each log request into a map holding the caller's
 * uptime plus named values, and the message code picks how it is handled. Requests made before
 * initialize are refused with false. setUserInfo and setUserExtraInfo instead post runnables on
 * the same handler, so they apply in line with queued logs.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Application;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The analytics SDK as a game sees it. Every call is queued, in order, on one handler thread that
 * stores the logs; the enqueue methods answer whether the request was queued.
 */
public class NexonAnalytics {
    /**
     * Built eagerly when the class loads, so the handler thread starts on the first use of the
     * class.
     */
    private static final NexonAnalytics instance = new NexonAnalytics();
    private final NxMsgHandlerThread msgThread = new NxMsgHandlerThread();
    private boolean initialized;
    private int devLogLevel;

    private NexonAnalytics() {
        msgThread.startAndWait();
    }

    public static NexonAnalytics getInstance() {
        return instance;
    }

    /**
     * Only the first call starts the SDK.
     */
    public synchronized void initialize(Application application, final NxGameClientInfo gameClientInfo) {
        // Later calls return at once, even with different game info.
        if (initialized) return;
        NxContextManager.getInstance().setContext(application);
        NxSystemInfo.getInstance().setLocale(gameClientInfo.appLocale, gameClientInfo.countryName);
        NxLogInfo.getInstance().setGameClientInfo(gameClientInfo);
        // initialized is set only after the context, locale and client info are in place, and the
        // initialize request is queued ahead of any log.
        initialized = true;
        send(NxMsgHandlerThread.REQUEST_INITIALIZE);
    }

    /**
     * A funnel step is logged once per install, under its name; data may be null.
     */
    public boolean enqueueFunnelLog(String funnelName, Map<String, Object> data) {
        if (NxUtils.isNullOrEmpty(funnelName)) return false;
        // The caller's map is copied, so it is never changed. Funnel tutorial with data {step: 1}
        // queues {step: 1, funnelname: tutorial}.
        Map<String, Object> body = data == null ? new HashMap<String, Object>() : new HashMap<>(data);
        body.put("funnelname", funnelName);
        // The funnel name doubles as the once key.
        return send(NxMsgHandlerThread.REQUEST_LOG, "type", NxLogManager.TYPE_FUNNEL, "body", body, "once", funnelName);
    }

    /**
     * The log's type and body are read when it is stored; a null body then drops it.
     */
    public boolean enqueueNxLog(INxLog nxLog) {
        return nxLog != null && send(NxMsgHandlerThread.REQUEST_LOG, "nxlog", nxLog);
    }

    /**
     * Logs queued after this call carry the user.
     */
    public void setUserInfo(NxUserInfo userInfo) {
        // The map is built on the caller's thread. Posting it keeps it in order with logs already
        // queued, and this runs even before initialize.
        final Map<String, Object> user = NxLogInfo.toUserMap(userInfo);
        msgThread.getNxMsgHandler().post(new Runnable() {
            @Override
            public void run() {
                NxLogInfo.getInstance().setUserInfo(user);
            }
        });
    }

    /**
     * Logs queued after this call carry key: value; a null value removes the key.
     */
    public boolean setUserExtraInfo(final String key, final String value) {
        // An empty key returns false and posts nothing; otherwise the answer is whether the post
        // was accepted.
        return !NxUtils.isNullOrEmpty(key) && msgThread.getNxMsgHandler().post(new Runnable() {
            @Override
            public void run() {
                NxLogInfo.getInstance().setUserExtraInfo(key, value);
            }
        });
    }

    public boolean enqueueStageLog(int stageCode, String comment) {
        return send(NxMsgHandlerThread.REQUEST_STAGE_LOG, "code", stageCode, "comment", comment);
    }

    public boolean enqueueErrorLog(int errorCode, String comment) {
        return send(NxMsgHandlerThread.REQUEST_ERROR_LOG, "code", errorCode, "comment", comment);
    }

    public boolean enqueueLog(String type, Map<String, Object> data) {
        // An empty type or null data returns false before anything is queued, and the map is
        // passed on as given, not copied.
        return !NxUtils.isNullOrEmpty(type) && data != null && send(NxMsgHandlerThread.REQUEST_LOG, "type", type, "body", data);
    }

    /**
     * Only the first log of a type is ever stored, also across runs.
     */
    public boolean enqueueLogOnlyOnce(String type, Map<String, Object> data) {
        return !NxUtils.isNullOrEmpty(type) && data != null
                && send(NxMsgHandlerThread.REQUEST_LOG, "type", type, "body", data, "once", type);
    }

    /**
     * Sends the stored logs at once, then every period.
     */
    public boolean restartLogSender(long period, TimeUnit timeUnit) {
        return period > 0 && timeUnit != null && send(NxMsgHandlerThread.REQUEST_SET_PERIOD, "period", period, "unit", timeUnit);
    }

    /**
     * A dev log is kept only when its level is at or above the dev log level.
     */
    public boolean enqueueDevLog(int logLevel, String message) {
        // Checked before send, so a filtered log returns false even after initialize. With level 3
        // set, a log at level 2 gives false.
        if (logLevel < devLogLevel) return false;
        Map<String, Object> body = new HashMap<>();
        body.put("loglevel", logLevel);
        body.put("message", message);
        return send(NxMsgHandlerThread.REQUEST_LOG, "type", NxLogManager.TYPE_DEV, "body", body);
    }

    /**
     * 0 (the start value) keeps every dev log.
     */
    public boolean setDevLogLevel(int level) {
        if (!initialized) return false;
        devLogLevel = level;
        return true;
    }

    /**
     * The object's fields, as Gson writes them, go out with the device's system readings.
     */
    @SuppressWarnings("unchecked")
    public boolean enqueueSystemInfoLog(Object systemInfo) {
        Map<String, Object> body;
        try {
            // Round-trips through Gson's JSON tree to get a plain map of the object's fields; any
            // serializer failure returns false.
            body = NxUtils.gson.fromJson(NxUtils.gson.toJsonTree(systemInfo), Map.class);
        } catch (RuntimeException e) {
            NxLogcat.e("enqueueSystemInfoLog : " + e);
            return false;
        }
        return body != null && send(NxMsgHandlerThread.REQUEST_SYSTEM_LOG, "body", body);
    }

    /**
     * Queues a request with the uptime of this call and the given keys and values.
     */
    private boolean send(int what, Object... keysAndValues) {
        if (!initialized) return false;
        Map<String, Object> data = new HashMap<>();
        // uptimeMillis counts milliseconds since boot, not counting deep sleep. It is taken when
        // the call is made, not when the message is handled.
        data.put("uptime", SystemClock.uptimeMillis());
        // keysAndValues must alternate a String key and its value, and an odd count throws. A
        // later key replaces an earlier one, uptime included.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Handler handler = msgThread.getNxMsgHandler();
        // sendMessage returns false when the handler's looper is quitting, and that becomes the
        // caller's answer.
        return handler.sendMessage(handler.obtainMessage(what, data));
    }
}
