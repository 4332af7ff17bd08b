/*
 * Runs the SDK's background work on two single-thread scheduled executors. One carries only the
 * log-send worker, both on a fixed delay and on demand when the stored log count passes a
 * threshold. The other carries a one-shot time-sync task and the repeating configuration,
 * snapshot, summary and user-event workers. startAll submits time sync and waits for it before
 * reading logSend, which parseAndSetWithTimeSyncInfo sets, then schedules each repeating worker
 * whose Future field is still null. The two parse methods, reached through the callbacks handed to
 * the time-sync and configuration workers, turn JSON into server addresses, limits and periods,
 * and a changed period cancels the old Future and schedules the task again.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.vo.NxConfigVo;
import com.callalin.nexonanalyticssdk.vo.NxTimeSyncVo;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This is a Schedule manager class
 *
 */
@SuppressWarnings("unused")
class NxScheduler {
    /**
     * Each Future holds the latest schedule of its worker. startAll schedules a worker only while
     * its field is null, and the cancel methods return false while it is null.
     */
    private Future senderFuture;
    private Future configFuture;
    private Future snapshotFuture;
    private Future timeSyncFuture;
    private Future summaryFuture;
    private Future userEventFuture;

    /**
     * These are the type codes for setPeriod. Only the first three are accepted there, so TIMESYNC
     * falls to its default branch and returns false.
     */
    private static final int DISTPATCHER = 1;
    private static final int SNAPSHOT = 2;
    private static final int CONFIGURATION = 3;
    private static final int TIMESYNC = 4;

    /**
     * The stored-log count that executeLogSenderInOverCounter must exceed, not merely reach, to
     * trigger an early send. setUpConfigInfo_TEST replaces it unless given 0.
     */
    private int sendCounter = 100;
    /**
     * Gate read by startAll: when false, no repeating worker is scheduled.
     * parseAndSetWithTimeSyncInfo overwrites it from the time-sync reply.
     */
    private boolean logSend = true;
    /**
     * Set once an early send has been started, and cleared only when the count falls back to the
     * threshold or below, so one overflow starts one extra send.
     */
    private boolean isActiveCounter;
    /**
     * Each period is paired with its TimeUnit. setPeriod changes both together and reports no
     * change only when both already match.
     */
    private int senderPeriod = 60; //default period 60s
    private TimeUnit sendTimeType = TimeUnit.SECONDS;

    private int configPeriod = 24;//default 24h
    private TimeUnit configTimeType = TimeUnit.HOURS;

    private int snapshotPeriod = 10; //default period 10m
    private TimeUnit snapshotTimeType = TimeUnit.MINUTES;

    private int summaryPeriod = 3; // default Summary period 3m (180 sec)
    private TimeUnit summaryTimeType = TimeUnit.MINUTES;

    private int userEventPeriod = 15; //default period 15s
    private TimeUnit userEventTimeType = TimeUnit.SECONDS;

    private NxTimeSyncWorker timeSyncWorker;
    private NxLogSendWorker logSendWorker;
    private NxSnapshotWorker snapshotWorker;
    private NxConfigurationWorker configurationWorker;
    private NxLogSummaryWorker logSummaryWorker;
    private NxUserEventWorker userEventWorker;

    /**
     * Each single-thread executor runs its tasks one after another, so a slow task on
     * additionalExecutorService delays the other workers there, while log sending keeps its own
     * thread.
     */
    private ScheduledExecutorService logDispatchExecutorService;
    private ScheduledExecutorService additionalExecutorService;

    /**
     * Applies a time-sync reply and records in NxLogInfo whether it was fully applied, which needs
     * a synced time and a successful database update.
     */
    private NxTimeSyncCallback onTimeSyncReceiver = new NxTimeSyncCallback() {
        @Override
        public void setUpTimeSyncInfo(String timeSyncInfoSet) {
            boolean isSetUpTimeSyncInfo = parseAndSetWithTimeSyncInfo(timeSyncInfoSet);
            NxLogInfo.getInstance().setTimeSync(isSetUpTimeSyncInfo);
            NxLogcat.d("Has set up TimeSync Info? "+ isSetUpTimeSyncInfo);
        }
    };

    /**
     * Applies a configuration reply. The returned flag is only logged.
     */
    public NxConfigurationSetupCallback onConfigReceiver = new NxConfigurationSetupCallback() {
        @Override
        public void setupConfigurationInfo(String configSet) {
            boolean isSetUpConfigInfo = parseAndSetWithConfigInfo(configSet);
            NxLogcat.d("Has set up Config Info? "+ isSetUpConfigInfo);
        }
    };

    /**
     * The workers are built once here, so every later schedule or submit call reuses the same
     * worker instance.
     */
    NxScheduler(){
        logDispatchExecutorService = Executors.newSingleThreadScheduledExecutor();
        additionalExecutorService = Executors.newSingleThreadScheduledExecutor();
        timeSyncWorker = new NxTimeSyncWorker(onTimeSyncReceiver);
        logSendWorker = new NxLogSendWorker();
        configurationWorker = new NxConfigurationWorker(onConfigReceiver);
        snapshotWorker = new NxSnapshotWorker();
        logSummaryWorker = new NxLogSummaryWorker();
        userEventWorker = new NxUserEventWorker();
    }

    /**
     * This is a one-shot task rather than a repeating one. The returned Future's get blocks until
     * the worker returns.
     */
    Future submitTimeSync(){
        timeSyncFuture = additionalExecutorService.submit(timeSyncWorker);
        return timeSyncFuture;
    }

    /**
     *
     * @return boolean
     * @throws NxDatabaseException
     */
    boolean executeLogSenderInOverCounter() throws NxDatabaseException {
        // Example with the default threshold 100: a count of 101 sets the flag, queues one send
        // and returns true. A later call at 150 returns false because the flag is set. A call at
        // 80 clears the flag, so the next count above 100 triggers again. The send queues on the
        // dispatch executor, so it runs after any send already in progress.
        if( NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLogCount() > sendCounter){
            if(!isActiveCounter){
                isActiveCounter = true;
                logDispatchExecutorService.execute(logSendWorker);
                return true;
            }
        }else{
            isActiveCounter = false;
        }
        return false;
    }

    /**
     *
     * @param initialDelay
     * @param period
     * @param timeUnit
     * @return a ScheduledFuture representing pending completion of timer
     */
    Future scheduleLogSender(long initialDelay, long period, TimeUnit timeUnit){
        // With a fixed delay the next run starts one period after the previous run ends, so runs
        // never overlap. If a run throws, the executor stops running that task.
        senderFuture = logDispatchExecutorService.scheduleWithFixedDelay(logSendWorker, initialDelay, period, timeUnit);
        return senderFuture;
    }

    Future scheduleSnapshot(long initialDelay, long period, TimeUnit timeUnit){
        snapshotFuture = additionalExecutorService.scheduleWithFixedDelay(snapshotWorker, initialDelay, period, timeUnit);
        return snapshotFuture;
    }

    Future scheduleConfiguration(long initialDelay, long period, TimeUnit timeUnit){
        configFuture = additionalExecutorService.scheduleWithFixedDelay(configurationWorker, initialDelay, period, timeUnit);
        return configFuture;
    }

    Future scheduleSummaryLog(long initialDelay, long period, TimeUnit timeUnit){
        summaryFuture = additionalExecutorService.scheduleWithFixedDelay(logSummaryWorker, initialDelay, period, timeUnit);
        return summaryFuture;
    }

    Future scheduleUserEventLog(long initialDelay, long period, TimeUnit timeUnit){
        userEventFuture = additionalExecutorService.scheduleWithFixedDelay(userEventWorker, initialDelay, period, timeUnit);
        return userEventFuture;
    }

    /**
     * @see Future#cancel(boolean) if attempting to cancel execution
     * @return boolean true for attempting to cancel execution
     */
    boolean cancelConfiguration(){
        // cancel(false) does not interrupt a run in progress. It returns false if the task already
        // finished or was cancelled, and this method also returns false when nothing was ever
        // scheduled.
        return configFuture != null ? configFuture.cancel(false) : false;
    }

    /**
     * @see Future#cancel(boolean) if attempting to cancel execution
     * @return boolean true for attempting to cancel execution
     */
    boolean cancelTimeSync(){
        return timeSyncFuture != null ? timeSyncFuture.cancel(false) : false;
    }

    /**
     * @see Future#cancel(boolean) if attempting to cancel execution
     * @return boolean true for attempting to cancel execution
     */
    boolean cancelSnapshot(){
        return snapshotFuture != null ? snapshotFuture.cancel(false) : false;
    }

    /**
     * @see Future#cancel(boolean) if attempting to cancel execution
     * @return boolean true for attempting to cancel execution
     */
    boolean cancelLogSender(){
        return senderFuture != null ? senderFuture.cancel(false) : false;
    }

    /**
     * @see Future#cancel(boolean) if attempting to cancel execution
     * @return boolean true for attempting to cancel execution
     */
    boolean cancelSummaryLog(){
        return summaryFuture != null ? summaryFuture.cancel(false) : false;
    }

    /**
     * @see Future#cancel(boolean) if attempting to cancel execution
     * @return boolean true for attempting to cancel execution
     */
    boolean cancelUserEventLog(){
        return userEventFuture != null ? userEventFuture.cancel(false) : false;
    }

    /**
     * Collects all Logs(User event, Snapshot, System summary) and then,
     * Logs are stored in DB.
     * Also, it collects sequence with default period(Configuration setting).
     *
     */
    void startAll(){
        try{
            // get blocks the calling thread until time sync returns, so logSend below reflects the
            // reply. A failure is only logged, and scheduling continues with the current logSend.
            submitTimeSync().get();
            NxLogcat.i("Completed Time sync!");
        }catch(Exception e){
            /**
             * A ExecutionException Thrown When the computation threw an exception.
             * A InterruptedException Thrown If the current thread was interrupted while waiting.
             */
            NxLogcat.e("startAll : " + e.getMessage());
        }
        if(!NxScheduler.this.logSend){
            NxLogcat.w("Log collection is stopped! " + NxScheduler.this.logSend);
        }else{
            // Sender and summary first run after one full period (60 s and 3 min by default),
            // while configuration and snapshot start at once with delay 0.
            if(NxScheduler.this.senderFuture == null){
                NxScheduler.this.scheduleLogSender(
                        NxScheduler.this.senderPeriod,
                        NxScheduler.this.senderPeriod,
                        NxScheduler.this.sendTimeType);
            }
            if(NxScheduler.this.configFuture == null){
                NxScheduler.this.scheduleConfiguration(
                        0,
                        NxScheduler.this.configPeriod,
                        NxScheduler.this.configTimeType);
            }
            // The snapshot worker is scheduled only while system snapshot is switched on.
            if(NxSystemInfo.getInstance().isSystemsnapshotOn()){
                if(NxScheduler.this.snapshotFuture == null){
                    NxScheduler.this.scheduleSnapshot(
                            0,
                            NxScheduler.this.snapshotPeriod,
                            NxScheduler.this.snapshotTimeType);
                }
            }
            // The summary log schedule starts at a offset of (summary period) from the start of log collection .
            if(NxScheduler.this.summaryFuture == null) {
                NxScheduler.this.scheduleSummaryLog(
                        NxScheduler.this.summaryPeriod,
                        NxScheduler.this.summaryPeriod,
                        NxScheduler.this.summaryTimeType);
            }
            // The empty branch means the user-event worker is scheduled only when touch collection
            // is on, first running after 15 s by default.
            if(!NxDisplayEventInfo.touchEventCollectionOn){
            }else{
                if(NxScheduler.this.userEventFuture == null){
                    NxScheduler.this.scheduleUserEventLog(
                            NxScheduler.this.userEventPeriod,
                            NxScheduler.this.userEventPeriod,
                            NxScheduler.this.userEventTimeType);
                }
            }
            NxLogcat.d("Workers started!");
        }
    }

    /**
     * Each cancel is independent, so a worker that was never scheduled just yields false without
     * stopping the rest.
     */
    void cancelAll(){
        cancelSummaryLog();
        cancelSnapshot();
        cancelConfiguration();
        cancelLogSender();
        cancelTimeSync();
        cancelUserEventLog();
        NxLogcat.d("Workers cancel!!");
    }

    /**
     * Reset period using param : reset period
     * @return boolean
     */
    public boolean setPeriod(String sValue, int type){
        // Null or empty input leaves every period unchanged and returns false, so callers skip
        // rescheduling.
        if(NxUtils.isNullOrEmpty(sValue)){
            return false;
        }
        String temp = sValue.trim();
        String chars = "";
        String numbers = "";
        int period;
        TimeUnit timeUnit;
        // Splits the trimmed text into a leading run of digits and the rest. Example: "10m" gives
        // numbers "10" and chars "m", "500" leaves chars empty, and "10 s" gives chars " s", which
        // no case below matches.
        for(int i = 0; i < temp.length(); i++){
            char ch = temp.charAt(i);
            if('0' <= ch && ch <= '9') {
                numbers += ch;
            }else{
                chars = temp.substring(i,temp.length());
                break;
            }
        }
        // Integer.valueOf throws NumberFormatException, uncaught here, when no digit leads the
        // text (as in "m") or when the digits exceed int range.
        period = Integer.valueOf(numbers);
        // Suffixes are matched exactly and case-sensitively, and a bare number is read as
        // milliseconds.
        switch (chars){
            case "s":
                timeUnit = TimeUnit.SECONDS;
                break;
            case "ms":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            case "m":
                timeUnit = TimeUnit.MINUTES;
                break;
            case "h":
                timeUnit = TimeUnit.HOURS;
                break;
            case "":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            default:
                NxLogcat.e("Type is not correct!");
                return false;
        }

        // Returns false when both value and unit are unchanged, and callers use that to skip
        // cancelling and rescheduling. Units are compared rather than durations, so "1m" against a
        // current 60 seconds still counts as a change. Example: "60s" against the sender defaults
        // returns false.
        switch (type){
            case DISTPATCHER:
                if(period == senderPeriod && timeUnit == sendTimeType ){
                    return false;
                }else {
                    senderPeriod = period;
                    sendTimeType = timeUnit;
                }
                break;
            case SNAPSHOT:
                if(period == snapshotPeriod && timeUnit == snapshotTimeType ){
                    return false;
                }else {
                    snapshotPeriod = period;
                    snapshotTimeType = timeUnit;
                }
                break;
            case CONFIGURATION:
                if(period == configPeriod && timeUnit == configTimeType ){
                    return false;
                }else {
                    configPeriod = period;
                    configTimeType = timeUnit;
                }
                break;
            default:
                NxLogcat.e("Worker Type not exist!");
                return false;
        }
        NxLogcat.i("Period set Period!");
        return true;
    }

    /**
     * @param parameterMap Config parameter
     */
    public void setUpConfigInfo_TEST(Map<String, Object> parameterMap){
        // Applies a map of settings directly, without JSON.
        if(parameterMap == null){
            NxLogcat.e("URL Scheme value is Null!");
            return;
        }

        // ConfigInfo value
        String logServerProtocol = (String) parameterMap.get("logServerProtocol");
        String logServerDomain = (String) parameterMap.get("logServerDomain");
        Integer sendRetryDelayTime = (Integer) parameterMap.get("sendRetryDelayTime");
        // Unboxing to int throws NullPointerException if a count key is missing, and each cast
        // throws ClassCastException on a value of another type.
        int chunkCnt = (Integer) parameterMap.get("chunkCount");
        int sndCnt = (Integer) parameterMap.get("sendCounter");
        int storageCapacity = (Integer) parameterMap.get("storageCapacity");
        String logPeriod = (String) parameterMap.get("logPeriod");

        NxLogSendWorker.setProtocol(logServerProtocol);
        // Each source passes its own priority constant to setDomain: HIGH here, MIDDLE from time
        // sync and LOW from configuration.
        NxLogSendWorker.setDomain(logServerDomain, NxLogSendWorker.PRIORITY_HIGH_LEVEL);
        // A count of 0 keeps the current threshold.
        if(sndCnt != 0){
            sendCounter = sndCnt;
        }
        logSendWorker.setRetryDelayTime(sendRetryDelayTime);
        logSendWorker.setSendLimitCount(chunkCnt);
        NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(storageCapacity);
        // Only a changed period reschedules. cancel(false) lets a send in progress finish, and the
        // new schedule waits one full period before its first run.
        if(setPeriod(logPeriod, NxScheduler.DISTPATCHER)){
            cancelLogSender();
            scheduleLogSender(
                    senderPeriod,
                    senderPeriod,
                    sendTimeType);
        }
        NxLogcat.i("Completed URLScheme Value Setting!" );
    }

    /**
     *
     * @param timeSyncInfoValue
     */
    public boolean parseAndSetWithTimeSyncInfo(String timeSyncInfoValue) {
        NxTimeSyncVo tempTimeSyncVo;

        try{
            // A malformed string is caught and returns false, and a null result is checked next.
            tempTimeSyncVo = NxUtils.gson.fromJson(timeSyncInfoValue, NxTimeSyncVo.class);
        }catch(Exception e){
            NxLogcat.e("TimeSync Info parse Error : " + e.toString());
            return false;
        }

        if(tempTimeSyncVo == null){
            NxLogcat.e("TimeSync DTO is " + tempTimeSyncVo);
            return false;
        }

        boolean isLogOn = tempTimeSyncVo.isNxlogFlag();
        String logServer = tempTimeSyncVo.getLogServer();
        String syncedTime = tempTimeSyncVo.getSyncedTime();
        String ipAddr = tempTimeSyncVo.getIpAddress();

        NxLogcat.i("NxLog Flag value : " + isLogOn);
        NxLogcat.i("Log Server value : " + logServer);
        NxLogcat.i("Synced Time value : " + syncedTime);
        NxLogcat.i("Ip Address value : " + ipAddr);

        // logSend is updated before the synced-time check, so it takes the reply's flag even when
        // this method later returns false.
        logSend = isLogOn;

        // Empty server or address fields keep the current values.
        if(!NxUtils.isNullOrEmpty(logServer)){
            NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_MIDDLE_LEVEL);
        }

        if(!NxUtils.isNullOrEmpty(ipAddr)){
            NxLogInfo.getInstance().setIpAdress(ipAddr);
        }

        // Returns true only when a synced time is present and stored. Without one, the fields
        // above are still applied.
        if(!NxUtils.isNullOrEmpty(syncedTime)){
            long baseTime = NxUtils.convertToLong(syncedTime);
            NxLogInfo instance = NxLogInfo.getInstance();
            instance.setBaseTime(baseTime);
            NxLogcat.d("Current Sync Time : "+ baseTime);
            // The base time and time-sync flag are written under the current log key. On failure
            // the log manager is stopped, the exception is recorded and false is returned, leaving
            // NxLogManager.currentState unchanged.
            try {
                NxDatabase.getInstance(NxContextManager.getInstance().getContext())
                        .updateBaseTimeAndTimeSync(baseTime, true, instance.getCurrentLogKey());
            } catch (NxDatabaseException e){
                NxLogManager.getInstance().stop();
                NxExceptionManager exceptionManager = new NxExceptionManager();
                exceptionManager.writeException(e);
                return false;
            }
            // currentState is set from logSend only after a successful update.
            NxLogManager.currentState = logSend ? 3 : 0;
            return true;
        }else{
            return false;
        }
    }

    /**
     *
     * @param configInfoValue
     * @return
     */
    public boolean parseAndSetWithConfigInfo(String configInfoValue){
        NxConfigVo tempConfigVo;

        try{
            // Parse failures and null results are handled as for the time-sync reply.
            tempConfigVo = NxUtils.gson.fromJson(configInfoValue, NxConfigVo.class);
        }catch(Exception e){
            NxLogcat.e("Config Info parse Error : " + e.toString());
            return false;
        }

        if(tempConfigVo == null){
            NxLogcat.e("Config DTO is " + tempConfigVo);
            return false;
        }

        // configServer
        String configServerProtocol = null;
        String configServerAddr = null;
        // Each section is optional and applied only if present, so a reply with none of them still
        // returns true.
        NxConfigVo.ConfigServerVo configServerVo = tempConfigVo.getConfigSever();
        if(configServerVo != null){
            configServerProtocol = configServerVo.getProtocol();
            String[] configServerAddrList = configServerVo.getAddressList();
            // Only the first address is used. A null or empty list is caught and leaves the
            // address null, which is still passed to the configuration worker below.
            try {
                configServerAddr = configServerAddrList[0];
            }catch(ArrayIndexOutOfBoundsException | NullPointerException e){
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }
            NxLogcat.d("Config Server protocol : " + configServerProtocol);
            NxLogcat.d("Config Server address : " + configServerAddr);
            configurationWorker.setProtocol(configServerProtocol);
            configurationWorker.setDomain(configServerAddr);
        }

        // logServer
        String logServerProtocol = null;
        String logServerAddr = null;
        NxConfigVo.LogServerVo logServerVo = tempConfigVo.getLogServer();
        if(logServerVo != null){
            logServerProtocol = logServerVo.getProtocol();
            String[] logServerAddrList = logServerVo.getAddressList();
            try {
                logServerAddr = logServerAddrList[0];
            }catch(ArrayIndexOutOfBoundsException | NullPointerException e){
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }
            NxLogcat.d("Log Server protocol : " + logServerProtocol);
            NxLogcat.d("Log Server address : " + logServerAddr);
            // Unlike the configuration server, the log server keeps its current protocol and
            // address when no address was given.
            if(!NxUtils.isNullOrEmpty(logServerAddr)){
                NxLogSendWorker.setProtocol(logServerProtocol);
                NxLogSendWorker.setDomain(logServerAddr, NxLogSendWorker.PRIORITY_LOW_LEVEL);
            }
        }

        // mobile
        NxConfigVo.EnvironmentVo mobileVo = tempConfigVo.getEnvironment();
        if(mobileVo != null){
            int storageCapacity = mobileVo.getStorageCapacity();
            int chunkCount = mobileVo.getChunkCount();
            String logPeriod = mobileVo.getLogPeriod();
            String reloadPeriod = mobileVo.getReloadPeriod();
            String snapshotPeriod = mobileVo.getSnapshotPeriod();

            NxLogcat.d("Environment, mobile storage capacity : " + storageCapacity);
            NxLogcat.d("Environment, mobile chunk count : " + chunkCount);
            NxLogcat.d("Environment, mobile log send preiod : " + logPeriod);
            NxLogcat.d("Environment, reload Period : " + reloadPeriod);
            NxLogcat.d("Environment, snapshot : " + snapshotPeriod);

            // Storage capacity is applied unconditionally, whatever value the reply carries.
            NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(storageCapacity);

            // Each period reschedules only if setPeriod reports a change, and the new schedule
            // waits one full period before its first run. A missing period string returns false
            // and leaves the schedule as is. A string without leading digits throws out of this
            // method and skips the remaining steps.
            if(setPeriod(reloadPeriod, NxScheduler.CONFIGURATION)){
                cancelConfiguration();
                scheduleConfiguration(
                        configPeriod,
                        configPeriod,
                        configTimeType
                );
            }
            logSendWorker.setSendLimitCount(chunkCount);

            if(setPeriod(logPeriod, NxScheduler.DISTPATCHER)){
                cancelLogSender();
                scheduleLogSender(
                        senderPeriod,
                        senderPeriod,
                        sendTimeType
                );
            }

            if(NxSystemInfo.getInstance().isSystemsnapshotOn()){
                // The snapshot period is not parsed at all while system snapshot is off. The local
                // snapshotPeriod string shadows the field, hence this.snapshotPeriod for the
                // parsed number below.
                if(setPeriod(snapshotPeriod, NxScheduler.SNAPSHOT)){
                    cancelSnapshot();
                    scheduleSnapshot(
                            this.snapshotPeriod,
                            this.snapshotPeriod,
                            snapshotTimeType
                    );
                }
            }
        }
        // true means only that the JSON parsed, not that any setting changed.
        return true;
    }
}
