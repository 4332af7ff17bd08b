/*
 * Single shared instance holding the state of one run. start sets the uptime and wall-clock bases
 * and loads uuid2 and the advertising id, and setBaseTime lets the base be replaced later. A log
 * time is derived as baseTime plus getSdkPlayTime. The log key, header sequence, client address
 * and user maps are kept here too, and only the sequence counter and the user maps are guarded by
 * the lock. App, OS and device fields are read from NxSystemInfo on each call, and getAppId needs
 * NxContextManager to hold a context.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What every log header carries, and the clock of this run: a log's time is the base time (the
 * wall clock at start, or the server's once synced) plus the uptime passed since start.
 */
class NxLogInfo {
    private static final NxLogInfo instance = new NxLogInfo();
    /**
     * Epoch milliseconds. Changing it shifts every log time computed afterwards, since each time
     * is this value plus the uptime passed since start.
     */
    private long baseTime;
    /**
     * Value of SystemClock.uptimeMillis at start. Uptime stops during deep sleep, which the wall
     * clock does not.
     */
    private long initUpTime;
    private long currentLogKey;
    private boolean timeSync;
    private int sequenceNo;
    private String clientIPAddress = "";
    private String uuid2 = "";
    private String adid = "";
    private NxGameClientInfo gameClientInfo = new NxGameClientInfo();
    private final Map<String, Object> userInfo = new HashMap<>();
    private final Map<String, Object> userExtraInfo = new HashMap<>();

    static NxLogInfo getInstance() {
        return instance;
    }

    /**
     * Starts the clock of this run and loads the device ids: uuid2 is made once and kept in the
     * preferences; the advertising id is read where Google Play services is present.
     */
    void start(Context context) {
        // Both bases are taken together, so base plus elapsed uptime follows the wall clock from
        // this point. For example, base 1,000,000 and an event 5,000 ms of uptime later gives
        // 1,005,000.
        initUpTime = SystemClock.uptimeMillis();
        baseTime = System.currentTimeMillis();
        NxSharedPreference preference = new NxSharedPreference();
        uuid2 = preference.getUuidInNxPreference(context);
        // On a device's first run a random UUID is made and saved under the "mid" preference key,
        // so that later runs reuse it.
        if (NxSharedPreference.IS_NOT_EXIST.equals(uuid2)) {
            uuid2 = UUID.randomUUID().toString();
            preference.setDataInNxPreference(context, "mid", uuid2);
        }
        try {
            // Reflection keeps the Play services ads library optional. Without it, Class.forName
            // throws and adid keeps its current value.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            adid = (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Exception e) {
            NxLogcat.w("No advertising id : " + e);
        }
    }

    long getBaseTime() {
        return baseTime;
    }

    void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    long getInitUpTime() {
        return initUpTime;
    }

    /**
     * An uptime (SystemClock.uptimeMillis) as milliseconds since start.
     */
    long getTargetUpTimeInSdk(long upTime) {
        // For example, a start at uptime 10,000 and an event at 12,500 give 2,500. An uptime from
        // before start gives a negative value.
        return upTime - initUpTime;
    }

    long getSdkPlayTime() {
        return getTargetUpTimeInSdk(SystemClock.uptimeMillis());
    }

    long getCurrentLogKey() {
        return currentLogKey;
    }

    void setCurrentLogKey(long currentLogKey) {
        this.currentLogKey = currentLogKey;
    }

    boolean isTimeSync() {
        return timeSync;
    }

    void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }

    /**
     * Numbers the headers of this run: each call gives the next number, from 1.
     */
    synchronized int getSequenceNo() {
        // The pre-increment runs under the lock, so two concurrent callers never get the same
        // number.
        return ++sequenceNo;
    }

    String getClientIPAddress() {
        return clientIPAddress;
    }

    void setIpAdress(String ipAddress) {
        clientIPAddress = ipAddress;
    }

    String getUuid2() {
        return uuid2;
    }

    String getAdid() {
        return adid;
    }

    String getAppVersion() {
        return NxSystemInfo.getInstance().getVersionName();
    }

    int getAppVersionCode() {
        return NxSystemInfo.getInstance().getVersionCode();
    }

    String getOsName() {
        return NxSystemInfo.getInstance().getOsName();
    }

    String getOsPlatform() {
        return NxSystemInfo.getInstance().getOsPlatform();
    }

    String getDeviceName() {
        return NxSystemInfo.getInstance().getDeviceName();
    }

    String getAppId() {
        // Needs NxContextManager to hold a context, because getContext returns null before
        // setContext.
        return NxContextManager.getInstance().getContext().getPackageName();
    }

    void setGameClientInfo(NxGameClientInfo gameClientInfo) {
        // The game's object is kept by reference, so later changes the game makes to its fields
        // show up in these getters.
        this.gameClientInfo = gameClientInfo;
    }

    String getServiceId() {
        return gameClientInfo.serviceId;
    }

    String getRegionDomain() {
        return gameClientInfo.regionDomain;
    }

    /**
     * The game's own device id (mid), or null when it gave none.
     */
    String getResourceUserIdentifier() {
        return NxUtils.isNullOrEmpty(gameClientInfo.mid) ? null : gameClientInfo.mid;
    }

    Map<String, Object> getGameClientInfo() {
        // Only the service id goes into this map. The other game fields are left out.
        Map<String, Object> map = new HashMap<>();
        map.put("serviceid", gameClientInfo.serviceId);
        return map;
    }

    /**
     * The user as header fields, taken when the game hands it over.
     */
    static Map<String, Object> toUserMap(NxUserInfo user) {
        // nexonSn is a boxed Long and may put a null value in the map. npsn and tpaType are
        // primitives and always give a number.
        Map<String, Object> map = new HashMap<>();
        map.put("npsn", user.npsn);
        map.put("nexonsn", user.nexonSn);
        map.put("accountno", user.accountNo);
        map.put("usersessionid", user.sessionId);
        map.put("umk", user.umk);
        map.put("tpatype", user.tpaType);
        return map;
    }

    /**
     * Replaces the signed-in user; the extra info stays.
     */
    synchronized void setUserInfo(Map<String, Object> user) {
        // Clearing before putAll means keys of the previous user that the new one lacks do not
        // linger.
        userInfo.clear();
        userInfo.putAll(user);
    }

    /**
     * A null value removes the key.
     */
    synchronized void setUserExtraInfo(String key, String value) {
        // Putting an existing key again replaces its value.
        if (value == null) userExtraInfo.remove(key);
        else userExtraInfo.put(key, value);
    }

    /**
     * The user and the extra info together, or null while both are empty.
     */
    synchronized Map<String, Object> getUserInfo() {
        if (userInfo.isEmpty() && userExtraInfo.isEmpty()) return null;
        // The extra info goes in last, so on a shared key its value wins. The result is a fresh
        // map, so a caller can change it without touching the stored maps.
        Map<String, Object> map = new HashMap<>(userInfo);
        map.putAll(userExtraInfo);
        return map;
    }
}
