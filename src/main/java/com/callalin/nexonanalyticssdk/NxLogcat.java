/*
 * Wraps Android logging under one fixed tag and keeps it silent unless debug output is switched
 * on. initLogcatLevel must run first with a Context. It turns output on only when a specific
 * companion package is installed on the device; otherwise every e/w/i/d/v call does nothing.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

class NxLogcat
{
    private static final String DEBUG_PACKAGE = "com.callalin.nexonanalyticsconfigcontroll";
    static final String TAG = "[NXAnalytics]";
    /**
     * Starts false, so messages logged before initLogcatLevel runs are dropped.
     */
    private static boolean DEBUG_FLAG = false;
    public static void initLogcatLevel(Context context) {
        if(context != null && appInstalledOrNot(context, DEBUG_PACKAGE)) {
            DEBUG_FLAG = true;
        } else {
            DEBUG_FLAG = false;
        }
    }
    /**
     * Asks the PackageManager for the package and treats NameNotFoundException as not installed;
     * any other outcome counts as installed. The context must be non-null.
     */
    public static boolean appInstalledOrNot(Context context, String appPackage) {
        boolean appInstalled = true;
        PackageManager packManager = context.getPackageManager();
        try {
            packManager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public static final void e(String msg)
    {
        if(DEBUG_FLAG) Log.e(TAG, msg);
    }
    public static final void w(String msg)
    {
        if(DEBUG_FLAG) Log.w(TAG, msg);
    }
    public static final void i(String msg)
    {
        if(DEBUG_FLAG) Log.i(TAG, msg);
    }
    public static final void d(String msg)
    {
        if(DEBUG_FLAG) Log.d(TAG, msg);
    }
    public static final void v(String msg)
    {
        if(DEBUG_FLAG) Log.v(TAG, msg);
    }
    /**
     * Build a logging message for the given string.
     *
     * @param msg The sting to format into a log message.
     * @return The message prefixed with an empty bracket tag.
     */
    public static String buildLogMsg(final String msg ){
        final StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        String className = "";
        return "[" + className + "] " + msg;

    }
}
