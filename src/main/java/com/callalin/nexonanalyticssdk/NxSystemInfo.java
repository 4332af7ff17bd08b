/*
 * Single shared instance. OS, model and package fields are read fresh on each call. Storage,
 * memory and network type are cached fields that keep their last loaded value, or 0 and "NONE",
 * until a load method runs. Locale and country start from the device default when the class loads,
 * and setLocale can override them. Every method that touches the system needs NxContextManager to
 * hold a context.
 */
package com.callalin.nexonanalyticssdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;

import java.util.Locale;

/**
 * Device, app and locale facts for log headers and system logs. Storage, memory and network are
 * read again by their load methods; sizes are in bytes.
 */
class NxSystemInfo {
    private static final NxSystemInfo instance = new NxSystemInfo();
    private boolean systemsnapshotOn = true;
    /**
     * Taken once when the class loads, so a later change of the device locale is not seen here.
     */
    private String appLocale = Locale.getDefault().toString();
    private String countryName = Locale.getDefault().getCountry();
    private long totalStorage, freeStorage, totalMem, freeMem;
    private String networkType = "NONE";

    static NxSystemInfo getInstance() {
        return instance;
    }

    private Context context() {
        return NxContextManager.getInstance().getContext();
    }

    /**
     * The game's locale and country, where it gives them, replace the device's.
     */
    void setLocale(String appLocale, String countryName) {
        if (!NxUtils.isNullOrEmpty(appLocale)) this.appLocale = appLocale;
        if (!NxUtils.isNullOrEmpty(countryName)) this.countryName = countryName;
    }

    String getCountryName() {
        return countryName;
    }

    String getAppLocale() {
        return appLocale;
    }

    boolean isSystemsnapshotOn() {
        return systemsnapshotOn;
    }

    void loadConnectState() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is present but not connected all
        // give "NONE". Otherwise the type name is used, such as "WIFI".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        networkType = info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    void loadMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        totalMem = info.totalMem;
        // availMem is memory the system counts as available, not strictly unused, and usage is
        // derived as total minus this value.
        freeMem = info.availMem;
    }

    void loadStorageInfo() {
        // Measures the volume that holds the app's files directory, not every volume on the
        // device.
        StatFs stat = new StatFs(context().getFilesDir().getAbsolutePath());
        totalStorage = stat.getTotalBytes();
        freeStorage = stat.getAvailableBytes();
    }

    String getOsName() {
        return "Android";
    }

    String getOsPlatform() {
        return Build.VERSION.RELEASE;
    }

    String getDeviceName() {
        return Build.MODEL;
    }

    private PackageInfo packageInfo() {
        try {
            // Flags 0 asks for basic package info only. Any failure returns null, and the version
            // getters then fall back to "" and 0.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            NxLogcat.e("packageInfo : " + e.getMessage());
            return null;
        }
    }

    String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    long getTotalStorage() {
        return totalStorage;
    }

    long getFreeStorage() {
        return freeStorage;
    }

    long getUsageStorage() {
        // For example, 64,000 total and 20,000 free gives 44,000. Both are 0 until loadStorageInfo
        // has run.
        return totalStorage - freeStorage;
    }

    long getTotalMem() {
        return totalMem;
    }

    long getFreeMem() {
        return freeMem;
    }

    long getUsageMem() {
        return totalMem - freeMem;
    }

    String getNetworkType() {
        return networkType;
    }
}
