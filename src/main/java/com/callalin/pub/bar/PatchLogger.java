/*
 * Writes to the Android log under one tag: errors and warnings always, debug and info only when
 * the patcher config is in debug mode.
 */
package com.callalin.pub.bar;

import android.util.Log;

class PatchLogger {

    static void error(String message) {
        Log.e("Pub.Bar", message);
    }

    static void warn(String message) {
        Log.w("Pub.Bar", message);
    }

    static void debug(String message) {
        if (NXPatcher.getConfig().isDebugMode()){
            Log.d("Pub.Bar", message);
        }
    }

    static void info(String message) {
        if (NXPatcher.getConfig().isDebugMode()){
            Log.i("Pub.Bar", message);
        }
    }
}
