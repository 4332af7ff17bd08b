/*
 * Static entry point for the host app. Every public method lazily obtains one shared NXAdsInstance
 * and forwards its arguments unchanged, so callers never construct or hold the instance
 * themselves.
 */
package com.callalin.mpub.ads;

import android.app.Activity;

import java.util.Map;

/**
 * NXAds (Single Instance) Class
 *   NXAds.onCreate(Activity activity);
 *   NXAds.onResume(Activity activity);
 *   NXAds.setUserID("string");
 *   NXAds.trackingEvent(Activity activity, "eventName");
 *   NXAds.trackingPurchase(Activity activity, "itemID", purchaseValue, "currencyCode");
 *   NXAds.setDebugMode(boolean flag);
 *   NXAds.setPushToken(Activity activity, String pushToken);
 */
public class NXAds {

    /**
     * Created on first use by getDefaultInstance and then kept in this static field for as long as
     * the class stays loaded.
     */
    private static NXAdsInstance defaultInstance = null;
    
    /**
     * The private constructor keeps the class static-only.
     */
    private NXAds() {}
    
    /**
     * Synchronized so that two threads calling in at once still get the same instance.
     */
    private static synchronized NXAdsInstance getDefaultInstance() {
        if (defaultInstance == null)
            defaultInstance = new NXAdsInstance();
        return defaultInstance;
    }
    
    static public void onCreate(Activity act) {
        getDefaultInstance().onCreate(act);
    }

    static public void onResume(Activity act) {
        getDefaultInstance().onResume(act);
    }
    
    static public void setUserID(String userID) {
        getDefaultInstance().setUserID(userID);
    }

    static public void setNexonDeviceID(String nexonDeviceID) {
        getDefaultInstance().setNexonDeviceID(nexonDeviceID);
    }

    static public void trackingEvent(Activity act, String eventName) {
        getDefaultInstance().trackingEvent(act, eventName);
    }

    static public void trackingPurchase(Activity act, String itemID, double purchaseValue, String currentCode) {
        getDefaultInstance().trackingPurchase(act, itemID, purchaseValue, currentCode);
    }

    static public void setDebugMode(boolean isDebug) {
        getDefaultInstance().setDebugMode(isDebug);
    }

    /**
     * Returns whatever the instance reports; the raw Map type carries no key or value types.
     */
    static public Map getNXAdsInfo(Activity act) {
        return getDefaultInstance().getNXAdsInfo(act);
    }

    static public void setPushToken(Activity act, String pushToken) {
        getDefaultInstance().setPushToken(act, pushToken);
    }
}
