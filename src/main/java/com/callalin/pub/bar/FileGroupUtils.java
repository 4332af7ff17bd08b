/*
 * Gathers app facts from the package manager and caches PackageInfo in a static field that init
 * loads lazily. It also wraps PatchFileManager so callers can read and store group patch versions.
 * getBuildNumber and getBuildVersion call init themselves, so no call order is needed; if the
 * lookup fails they return 0 and null. storePatchVersion writes the groups one at a time and
 * reports whether every write succeeded.
 */
package com.callalin.pub.bar;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Set;

/**
 * App facts (id, build, names), the store page, and the patch versions of the resource groups as
 * PatchFileManager keeps them.
 */
class FileGroupUtils {
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Shared by all callers. It stays null after a failed lookup, so the next init call tries the
     * lookup again.
     */
    private static PackageInfo packageInfo;

    /**
     * Reads the app's package info once; the build never changes while the process runs.
     */
    static void init(Context context) {
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only printed; callers then get the fallback values 0 and null.
                e.printStackTrace();
            }
        }
    }

    static String getAppId(Context context) {
        return context.getPackageName();
    }

    static int getBuildNumber(Context context) {
        init(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    static String getBuildVersion(Context context) {
        init(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * An empty name when the app has no launcher activity, so Class.forName fails as not found.
     */
    static String getLauncherActivityName(Context context) {
        // getLaunchIntentForPackage returns null when the app declares no launcher activity, which
        // leads to the empty name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        return component != null ? component.getClassName() : "";
    }

    /**
     * Opens the app's store page; it may be called with the application context from any thread.
     */
    static boolean openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK is required to start an activity from a context that is not an activity, such
        // as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            PatchLogger.warn("No store app to open.");
            return false;
        }
    }

    static SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An Android system property, read by reflection since SystemProperties is hidden; "" when
     * unset.
     */
    static String getSystemProperty(String key) throws Exception {
        // get is static, so invoke receives null as the receiver; any reflection failure
        // propagates to the caller.
        return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
    }

    /**
     * Patch version of the group's committed resources; 0 when none were committed.
     */
    static int getGroupPatchVersion(Context context, String group) {
        return PatchFileManager.getVersion(context, group);
    }

    /**
     * Patch version a started download of the group is fetching; 0 when none.
     */
    static int getDownloadingPatchVersion(Context context, String group) {
        return PatchFileManager.getTempVersion(context, group);
    }

    static boolean storePatchVersion(Context context, int version, Set<String> groups) {
        // Starts true and ANDs in each result. One failed group makes the call return false, yet
        // the other groups are still written, because &= does not short-circuit. An empty set
        // returns true.
        boolean stored = true;
        for (String group : groups) {
            stored &= PatchFileManager.saveVersionMap(context, version, group);
        }
        return stored;
    }
}
