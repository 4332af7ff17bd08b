/*
 * Builds a system snapshot into a map and queues it as a core log each time the worker runs. The
 * snapshot covers device and app identity, storage, memory and network type.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * NxSnapshotWorker periodically makes data for system snapshot(Storage, Memory).
 *
 */
class NxSnapshotWorker implements Runnable{
    //Constructor
    public NxSnapshotWorker(){
    }

    //Static public method
    public static boolean fillSystemLogBody(Map<String, Object> logBodyMap){

        // A null map yields false. Otherwise the values are added and true is returned.
        if(logBodyMap == null){
            return false;
        }else{
            NxSystemInfo systemInfo = NxSystemInfo.getInstance();
            // Connection, memory and storage state are reloaded before the getters below read
            // them.
            systemInfo.loadConnectState();
            systemInfo.loadMemoryInfo();
            systemInfo.loadStorageInfo();

            logBodyMap.put("os_name", systemInfo.getOsName());
            logBodyMap.put("os_platform", systemInfo.getOsPlatform());
            logBodyMap.put("device_name", systemInfo.getDeviceName());
            logBodyMap.put("app_version", systemInfo.getVersionName());
            logBodyMap.put("app_version_code", systemInfo.getVersionCode());
            logBodyMap.put("app_locale", systemInfo.getAppLocale());
            logBodyMap.put("country_name", systemInfo.getCountryName());
            
            //StorageInfo
            logBodyMap.put("total_storage", systemInfo.getTotalStorage());
            logBodyMap.put("free_storage", systemInfo.getFreeStorage());
            logBodyMap.put("usage_storage", systemInfo.getUsageStorage());

            //MemoryInfo
            logBodyMap.put("total_memory", systemInfo.getTotalMem());
            logBodyMap.put("free_memory", systemInfo.getFreeMem());
            logBodyMap.put("usage_memory", systemInfo.getUsageMem());

            // ConnectState
            logBodyMap.put("network_type", systemInfo.getNetworkType());
            
            return true;
        }
    }

    //Override method

    @Override
    public void run() {
        // A new map is built on every run, so values from earlier snapshots never carry over. The
        // boolean from fillSystemLogBody goes unchecked because the map here is never null.
        NxLogManager logManager = NxLogManager.getInstance();
        Map<String, Object> logBodyMap = new HashMap<>();
        fillSystemLogBody(logBodyMap);
        // The log is stamped with SystemClock.uptimeMillis, which counts milliseconds since boot
        // without deep sleep, rather than with wall-clock time.
        logManager.enqueueCoreLog(SystemClock.uptimeMillis(),
                "NXLog_SystemSnapshotM",logBodyMap,false);
    }
}
