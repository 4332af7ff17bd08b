/*
 * One shared instance writes each message to logcat at debug level under the PLUG tag.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * Debug log of the plug, written to logcat under one tag
 */
public class Logger {

    private static final String TAG = "PLUG";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
