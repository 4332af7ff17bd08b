/*
 * Exposes the NXAds entry points as static methods callable from Unity, passing
 * UnityPlayer.currentActivity wherever an Activity is needed.
 */
package com.callalin.mpub.ads;

import com.unity3d.player.UnityPlayer;

public class NXAdsUnityPlugin {

    public static void onCreate() {
        // onResume is issued right after onCreate, so Unity's single create call also covers the
        // first resume.
        NXAds.onCreate(UnityPlayer.currentActivity);
        NXAds.onResume(UnityPlayer.currentActivity);
    }

    public static void setUserId(String UserId) {
        NXAds.setUserID(UserId);
    }

    public static void setNexonDeviceId(String NexonDeviceId) {
        NXAds.setNexonDeviceID(NexonDeviceId);
    }

    public static void trackingEvent(String eventName) {
        NXAds.trackingEvent(UnityPlayer.currentActivity, eventName);
    }

    public static void trackingPurchase(String itemID, double price, String currency) {
        NXAds.trackingPurchase(UnityPlayer.currentActivity, itemID, price, currency);
    }

    public static void setPushToken(String pushToken) {
        NXAds.setPushToken(UnityPlayer.currentActivity, pushToken);
    }

    public static void setDebugMode(boolean debugMode) {
        NXAds.setDebugMode(debugMode);
    }
}
