/*
 * Wraps android.util.Log at five levels under one fixed tag and writes only while
 * NXAdsInstance.debugMode is true. The flag is read at each call, so toggling it takes effect
 * immediately.
 */
package com.callalin.mpub.ads;

import android.util.Log;

class NXLog {
    private static final String TAG = "com.callalin.mpub.ads";

    static void v(String log) {
        if (NXAdsInstance.debugMode) {
            Log.v(TAG, log);
        }
    }

    static void d(String log) {
        if (NXAdsInstance.debugMode) {
            Log.d(TAG, log);
        }
    }

    static void i(String log) {
        if (NXAdsInstance.debugMode) {
            Log.i(TAG, log);
        }
    }

    static void w(String log) {
        if (NXAdsInstance.debugMode) {
            Log.w(TAG, log);
        }
    }

    static void e(String log) {
        if (NXAdsInstance.debugMode) {
            Log.e(TAG, log);
        }
    }
}
