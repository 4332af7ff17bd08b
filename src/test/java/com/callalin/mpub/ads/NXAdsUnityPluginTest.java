/*
 * Drives the static NXAdsUnityPlugin calls, which take no Activity, after setting
 * UnityPlayer.currentActivity, then checks what they leave behind. That covers the trimmed user
 * id, the SDK presence and key-bundle map from NXAds.getNXAdsInfo, the one-time event keys in
 * shared preferences, and the AppEvents log lines in debug mode. The last test calls
 * KeyBundleLoader.checkEventRunable directly.
 */
package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NXAdsUnityPluginTest {

    @Test
    public void unityCallsRunThroughTheKeyBundleWithOnlyTheFacebookSdkPresent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before onCreate, because none of the plugin calls below is given the
        // activity.
        UnityPlayer.currentActivity = activity;

        NXAdsUnityPlugin.onCreate();
        // The padded strings check trimming: userID is asserted as player1 with no spaces.
        NXAdsUnityPlugin.setUserId(" player1 ");
        NXAdsUnityPlugin.trackingEvent(" open ");
        NXAdsUnityPlugin.trackingPurchase("gem", 1.99, "USD");
        NXAdsUnityPlugin.setPushToken("push");

        assertEquals("player1", NXAdsInstance.userID);
        Map info = NXAds.getNXAdsInfo(activity);
        assertEquals(Boolean.FALSE, ((Map) info.get("isExistSDK")).get("ADJUST"));
        assertEquals("toy", ((Map) ((Map) info.get("keyBundle")).get("INFO")).get("NAME"));
        // only the Facebook adapter ran (its SDK stand-in is in the build), so only its one-time event was recorded
        assertEquals(Boolean.TRUE, ((Map) info.get("isExistSDK")).get("FACEBOOK"));
        // The key combines the SDK and the event, trimmed and upper-cased, so " open " becomes
        // FACEBOOK(OPEN).
        assertEquals(java.util.Set.of("FACEBOOK(OPEN)"), activity.getSharedPreferences(Constants.PREFERENCES, 0).getAll().keySet());
    }

    @Test
    public void inDebugModeFacebookActivatesTheAppAndLogsThePurchaseUnderItsContentId() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Debug mode is a static setting, so it is switched off again once the purchase is logged.
        NXAdsUnityPlugin.setDebugMode(true);
        NXAdsUnityPlugin.onCreate();
        NXAdsUnityPlugin.trackingPurchase("gem", 1.99, "USD");
        NXAdsUnityPlugin.setDebugMode(false);

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AppEvents");
        assertEquals("fb_mobile_activate_app", events.get(0).msg);
        assertTrue(events.get(1).msg, events.get(1).msg.startsWith("fb_mobile_purchase _valueToSum=1.99") && events.get(1).msg.contains(" fb_content_id=gem"));
    }

    @Test
    public void aNonRepeatableEventPassesOncePerSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyBundleLoader keyBundle = KeyBundleLoader.getDefaultInstance(activity);

        // OPEN passes once for TNK and is refused the second time, yet still passes for FACEBOOK;
        // LEVEL_UP passes both times, so the once-only rule applies per SDK and only to some event
        // names.
        assertTrue(keyBundle.checkEventRunable(activity, "OPEN", "TNK"));
        assertFalse(keyBundle.checkEventRunable(activity, "OPEN", "TNK"));
        assertTrue(keyBundle.checkEventRunable(activity, "OPEN", "FACEBOOK"));
        assertTrue(keyBundle.checkEventRunable(activity, "LEVEL_UP", "TNK"));
        assertTrue(keyBundle.checkEventRunable(activity, "LEVEL_UP", "TNK"));
    }
}
