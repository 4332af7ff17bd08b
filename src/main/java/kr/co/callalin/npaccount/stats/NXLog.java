/*
 * Wraps the analytics SDK singleton in a lazily created holder that forwards funnel, typed, stage,
 * error, dev and system-info logs and keeps the SDK's user record in sync with the current
 * session. A static block registers a lifecycle callback, and on the application's onCreate that
 * callback calls initialize. Until initialize succeeds, nearly every public method logs and
 * returns false or does nothing. Callers pass log payloads as JSON strings, which Gson turns into
 * maps. Each enqueue path first calls restartLogSenderIfNeeded, which restarts the SDK's sender at
 * most once, and only after restartLogSender has asked for it.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NXLog
{
    private final long LOG_SENDER_PERIOD;
    private final TimeUnit LOG_SENDER_TIME_UNIT;

    private final NxUserInfo userInfo;
    private boolean isInitialized;
    private AtomicBoolean restartedLogSender;
    private boolean needToRestartLogSender;

    public NXLog(){
        // Interval handed to the SDK's restartLogSender together with LOG_SENDER_TIME_UNIT, so the
        // restarted sender runs every 3 seconds.
        LOG_SENDER_PERIOD = 3;
        LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;

        // One mutable record is reused for the process lifetime, and each setUserInfo or
        // clearUserInfo call pushes it back to the SDK.
        userInfo            = new NxUserInfo();
        isInitialized       = false;
        // Guards the restart so that only one caller wins getAndSet(true); it is reset only when a
        // restart attempt fails.
        restartedLogSender  =  new AtomicBoolean(false);
        needToRestartLogSender = false;
    }

    public void initialize(Application context)
    {
        NXPApplicationConfigManager configInfo = NXPApplicationConfigManager.getInstance();
        String analyticsServiceId = configInfo.getAnalyticsServiceID();
        String toyServiceID = configInfo.getServiceId();

        // These fields are zeroed before the validity check, so a failed initialize still resets
        // them.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;

        if(context != null
                && !NXStringUtil.isNull(analyticsServiceId)
                && !NXStringUtil.isNull(toyServiceID)){
            NxGameClientInfo gameClientInfo = new NxGameClientInfo();

            gameClientInfo.serviceId = analyticsServiceId;
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            // Falls back to an empty mid when the preference store is not loaded, so no UUID read
            // is attempted.
            gameClientInfo.mid  = (preferenceController.getPreference() == null) ? "" : preferenceController.getUUID();
            gameClientInfo.regionDomain = configInfo.getAnalyticsRegionHost();
            gameClientInfo.appLocale = preferenceController.getLocale();
            gameClientInfo.countryName = preferenceController.getCountry();

            NexonAnalytics nexonAnalytics = NexonAnalytics.getInstance();
            nexonAnalytics.initialize(context, gameClientInfo);

            ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceID + ", analyticsServiceId :" + analyticsServiceId);
            // Set only on this branch, so the service IDs from the config manager gate every
            // guarded method below.
            isInitialized = true;
        }else {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
        }
    }

    public boolean sendFunnel(String tag, final String logData){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean isSuccess;
        restartLogSenderIfNeeded(false);

        // A payload the utility treats as absent is still enqueued, with null custom data, while a
        // non-JSON payload returns false without enqueuing anything.
        if(NXStringUtil.isNull(logData)) {
            isSuccess = NexonAnalytics.getInstance().enqueueFunnelLog(tag, null);
        }else{
            Map<String,Object> customData;
            if((customData = convertLogDataToMap(logData)) != null) {
                ToyLog.d("NXLog : enqueueLog " + logData);
                isSuccess = NexonAnalytics.getInstance().enqueueFunnelLog(tag, customData);
            }else{
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    public boolean sendNXLog(final String type, final String logData){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean isSuccess;
        restartLogSenderIfNeeded(false);

        ToyLog.d("NXLog : enqueueLog " + logData);
        // The body is parsed inside getNxLogBody whenever the SDK asks for it, so a non-JSON
        // payload is still enqueued and only yields a null body.
        isSuccess = NexonAnalytics.getInstance().enqueueNxLog(new INxLog() {
            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNxLogBody() {
                return convertLogDataToMap(logData);
            }
        });

        return isSuccess;
    }

    /**
     * The account fields are stored even before initialization, but the SDK only receives them
     * once the no-argument overload gets past its guard.
     */
    public void setUserInfo(String accountNo, String sessionId){
        ToyLog.d("NXLog : setUserInfo.", "accountNo", accountNo);

        userInfo.accountNo = accountNo;
        userInfo.sessionId = sessionId;
        setUserInfo();
    }

    public void setUserInfo(){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }

        NXToySession nxSession = NXToySessionManager.getInstance().getSession();
        // With no session, clearUserInfo wipes accountNo and sessionId too, including the values
        // the two-argument overload just stored.
        if(nxSession == null) {
            clearUserInfo();
            return;
        }

        userInfo.npsn = nxSession.getNpsn();
        userInfo.umk = nxSession.getUMKey();
        userInfo.nexonSn = nxSession.getNexonSn();
        userInfo.tpaType = nxSession.getType();

        ToyLog.dd("NXLog : userInfo.npsn:" + userInfo.npsn + ", userInfo.umk:" + userInfo.umk
                    + ", userInfo.nexonSn:" + userInfo.nexonSn + ", userInfo.tpaType:" + userInfo.tpaType);

        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    public void clearUserInfo(){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }

        userInfo.accountNo = null;
        userInfo.sessionId = null;
        userInfo.npsn = 0L;
        userInfo.umk = null;
        // nexonSn is cleared to null here, while initialize sets it to 0L, so code reading it must
        // handle both values.
        userInfo.nexonSn = null;
        userInfo.tpaType = NXToyLoginType.LoginTypeNotLogined.getValue();

        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    public boolean enqueueStageLog(int stageCode, String comment){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.d("NXLog enqueue StageLog.", "stageCode", stageCode, "comment", comment);

        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueStageLog(stageCode, comment);
    }

    public boolean enqueueErrorLog(int errorCode, String comment){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.d("NXLog enqueue ErrorLog.", "errorCode", errorCode, "comment", comment);

        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueErrorLog(errorCode, comment);
    }

    public boolean enqueueLog(String type, String logData){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean isSuccess = false;
        ToyLog.d("NXLog enqueue Log.", "type", type, "logData", logData);
        Map<String,Object> customData;
        restartLogSenderIfNeeded(false);

        // Unlike sendFunnel, a null payload here gives a null map, so nothing is enqueued and the
        // method returns false.
        if((customData = convertLogDataToMap(logData)) != null) {
            isSuccess =   NexonAnalytics.getInstance().enqueueLog(type, customData);
        }

        return isSuccess;
    }

    public boolean enqueueLogOnlyOnce(String type, String logData){
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean isSuccess = false;
        Map<String,Object> customData;

        // The restart check runs only after the payload parses, so a bad payload does not trigger
        // a pending restart.
        if((customData = convertLogDataToMap(logData)) != null) {
            ToyLog.d("NXLog enqueue Log only once.", "type", type, "logData", logData);
            restartLogSenderIfNeeded(false);
            isSuccess = NexonAnalytics.getInstance().enqueueLogOnlyOnce(type, customData);
        }

        return isSuccess;
    }

    public boolean restartLogSender() {
        return restartLogSenderIfNeeded(true);
    }

    // Restarts the analytics log sender at most once; a forced call marks the restart as required.
    private boolean restartLogSenderIfNeeded(boolean needed) {
        if (needed) {
            needToRestartLogSender = true;
        }

        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        if (needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            if (NexonAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d("NXLog : restartLogSender succeeded.");
                return true;
            }

            ToyLog.d("NXLog : failed to restartLogSender.");
            restartedLogSender.set(false);
            return false;
        }

        return true;
    }

    /**
     * Holder idiom: instance is built when Singleton is first loaded, which happens on the first
     * getInstance call, and JVM class initialization makes that creation thread-safe.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    public static NXLog getInstance() {
        return Singleton.instance;
    }

    private Map<String,Object> convertLogDataToMap(String logData){
        Map<String,Object> customData = null;
        try{
            Gson gson = new Gson();
            // Gson returns null for a null string and throws on text that is not a JSON object,
            // which the catch turns into null. Numbers in the result come back as Double.
            customData = gson.fromJson(logData, Map.class);
        }catch(Exception e) {
            ToyLog.d("NXLog convertLogDataToMap logdata is not Json String.", "logData", logData);
        }

        return customData;
    }

    /**
     * Only this method skips the isInitialized guard, so the call goes to the SDK whatever the
     * wrapper's state.
     */
    public boolean setUserExtraInfo(String key, String value) {
        return NexonAnalytics.getInstance().setUserExtraInfo(key, value);
    }

    public boolean sendDevLog(int msgLogType, String logMsg) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            return false;
        }

        return NexonAnalytics.getInstance().enqueueDevLog(msgLogType, logMsg);
    }

    public boolean setNexonAnalyticsDevLogLevel(int level) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            return false;
        }

        return NexonAnalytics.getInstance().setDevLogLevel(level);
    }

    public boolean enqueueSystemInfoLog(Object systemInfo) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        return NexonAnalytics.getInstance().enqueueSystemInfoLog(systemInfo);
    }

    /**
     * Declared before the static block, so static initializers in textual order assign it before
     * it is registered.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback
            = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXLog. application:" + application);
            final Context context = application.getApplicationContext();
            // The SDK is initialized on the calling thread before the advertising ID is requested.
            NXLog.getInstance().initialize(application);

            NXAdsUtil.getAdvertisingIdAfterCaching(context, new NPListener(){

                @Override
                public void onResult(final NXToyResult result) {

                }
            });
        }
    };

    static
    {
        // Runs once, when the NXLog class is initialized, which must happen before the
        // application's onCreate for initialization to occur through this route.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }
}
