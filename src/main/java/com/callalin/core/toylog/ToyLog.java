/*
 * Static entry points that forward each call to the NXToyLogManager instance, with the method name
 * choosing the log level. The level methods tag entries with NotDefine, which logs an empty test
 * name. it is the only method that takes a caller-chosen test code, and it logs at DEBUG.
 */
package com.callalin.core.toylog;

import android.content.pm.PackageManager;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.toylog.constant.NXToyLogLevel;

public class ToyLog {

    /**
     * A call with just a message picks this overload over the varargs one. (Object)null reaches
     * log as a one-element array holding null, which gives no columns.
     */
    public static void dd(String message) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEVELOP, NXToyIntegrationTestCode.NotDefine, message, (Object)null);
    }

    public static void v(String message) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.VERBOSE, NXToyIntegrationTestCode.NotDefine, message, (Object)null);
    }

    public static void d(String message) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, NXToyIntegrationTestCode.NotDefine, message, (Object)null);
    }

    public static void i(String message) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.INFO, NXToyIntegrationTestCode.NotDefine, message, (Object)null);
    }

    public static void e(String message) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.ERROR, NXToyIntegrationTestCode.NotDefine, message, (Object)null);
    }

    /**
     * Arguments alternate key then value, and a trailing key without a value is logged with "null
     * value". These methods call log directly, and the fixed stack depth used to find the caller
     * depends on that.
     */
    public static void dd(String message, Object... columnNameAndData) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEVELOP, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
    }

    public static void v(String message, Object... columnNameAndData) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.VERBOSE, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
    }

    public static void d(String message, Object... columnNameAndData) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
    }

    public static void i(String message, Object... columnNameAndData) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.INFO, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
    }

    public static void e(String message, Object... columnNameAndData) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.ERROR, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
    }

    public static void it(NXToyIntegrationTestCode integrationTestCode, String message, Object... columnNameAndData) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, integrationTestCode, message, columnNameAndData);
    }

    public static void setSendToServer(boolean sendToServer) {
        NXToyLogManager.getInstance().setSendToServer(sendToServer);
    }

    /**
     * Only entries logged after the logcat logger is registered reach it; once it exists, later
     * calls do nothing.
     */
    public static void setupLogcatLogger(PackageManager packageManager) {
        NXToyLogManager.getInstance().setupLogcatLogger(packageManager);
    }

    public static boolean isEnabledLogcatLogger() {
        return NXToyLogManager.getInstance().isEnabledLogcatLogger();
    }
}
