// Stand-in for the Naver cafe PLUG SDK's PlugSdk (com.naver.glink.android.sdk), which no Maven
// registry serves. Only the members the project calls: the plug counts as started while an
// activity is attached, runs as an overlay when it is given a context that is no Activity, and
// the screen size is the device's display.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class PlugSdk {

    private static Activity currentActivity;

    public static DisplayInfo getDisplayInfo() {
        return new DisplayInfo();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void attachActivity(Activity activity) {
        currentActivity = activity;
    }

    public static boolean isStarted() {
        return currentActivity != null;
    }

    public static void stop(Activity activity, boolean finish) {
        currentActivity = null;
    }

    public static boolean isOverlayMode(Context context) {
        return !(context instanceof Activity);
    }

    public static class DisplayInfo {
        public Point getScreenSize() {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
    }
}
