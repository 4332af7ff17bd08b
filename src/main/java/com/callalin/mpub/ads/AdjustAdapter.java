/*
 * Drives the Adjust SDK by class and method names. init builds a config from the key bundle and
 * starts Adjust, and trackingEvent builds and sends one event per call. setPushToken and onResume
 * pass straight through. Every call catches any Throwable and logs it, so a missing SDK or a
 * changed signature never reaches the caller.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import static com.callalin.mpub.ads.Constants.*;

/**
 * Adjust adapter, called only through reflection so the Adjust SDK stays optional. The app token
 * is TOKEN in the key bundle's ADJUST section; every other key there maps an event to its token.
 */
class AdjustAdapter implements IAdapter {
    private static final String CONFIG_CLASS_NAME = "com.adjust.sdk.AdjustConfig";
    private static final String EVENT_CLASS_NAME = "com.adjust.sdk.AdjustEvent";
    private static final String LOG_LEVEL_CLASS_NAME = "com.adjust.sdk.LogLevel";

    public AdjustAdapter() {}

    /**
     * Debug mode runs against Adjust's sandbox with verbose logs; the app secret is set only when
     * the key bundle carries all of its parts.
     */
    public void init(Activity act, boolean isTestMode) {
        // Without an app token, init logs and returns before anything is called on Adjust.
        String appToken = KeyBundleLoader.getDefaultInstance(act).getEventIdForTrackEvent(ADJUST, TOKEN);
        if (appToken == null) {
            NXLog.e(String.format(EXCEPTION_SDK_INIT_FAIL, ADJUST));
            return;
        }

        try {
            // The environment is read by name as a static field of the config class.
            Object environment = Reflection.readField(CONFIG_CLASS_NAME, isTestMode ? "ENVIRONMENT_SANDBOX" : "ENVIRONMENT_PRODUCTION");
            // Uses the three-argument constructor and passes the application context, not the
            // Activity.
            Object config = Reflection.forName(CONFIG_CLASS_NAME).getConstructor(Context.class, String.class, String.class)
                    .newInstance(act.getApplicationContext(), appToken, environment);

            if (isTestMode) {
                // VERBOSE is looked up as an enum constant of the log level class.
                Reflection.invokeInstanceMethod(config, "setLogLevel", new Class[]{Reflection.forName(LOG_LEVEL_CLASS_NAME)},
                        Reflection.readEnumConstants(LOG_LEVEL_CLASS_NAME, "VERBOSE"));
            }

            List<Long> appInfo = KeyBundleLoader.getDefaultInstance(act).getAppInfo();
            if (appInfo != null) {
                // setAppSecret takes five longs, and reflection unboxes the list's Long values. A
                // list of any other size makes invoke throw, which skips onCreate as well.
                Reflection.invokeInstanceMethod(config, "setAppSecret",
                        new Class[]{long.class, long.class, long.class, long.class, long.class}, appInfo.toArray());
            }

            Reflection.invokeStaticMethod(ADJUST_CLASS_NAME, "onCreate", new Class[]{Reflection.forName(CONFIG_CLASS_NAME)}, config);
        } catch (Throwable t) {
            NXLog.e("Error when invoke Static Method : Adjust.onCreate");
        }
    }

    /**
     * onResume and setPushToken are package-private and not part of IAdapter, so callers need this
     * class itself.
     */
    void onResume() {
        try {
            Reflection.invokeStaticMethod(ADJUST_CLASS_NAME, "onResume", new Class[]{});
        } catch (Throwable t) {
            NXLog.e("Error when invoke Static Method : Adjust.onResume");
        }
    }

    /**
     * Like the other adapters, PURCHASE skips the duplicate check and carries revenue; any event
     * needs its token in the key bundle. User and device IDs go along as callback parameters.
     */
    public void trackingEvent(Activity act, String itemID, double purchaseValue, String currencyCode, String eventName) {
        KeyBundleLoader keyBundle = KeyBundleLoader.getDefaultInstance(act);
        String eventToken = keyBundle.getEventIdForTrackEvent(ADJUST, eventName);
        boolean isPurchase = eventName.equals(PURCHASE);
        // Events with no token in the key bundle are dropped, and events other than purchases must
        // also pass checkEventRunable.
        if (eventToken == null || (!isPurchase && !keyBundle.checkEventRunable(act, eventName, ADJUST))) {
            return;
        }

        try {
            // A new event object is built for every call; purchaseValue and currencyCode are used
            // only for PURCHASE.
            Object event = Reflection.forName(EVENT_CLASS_NAME).getConstructor(String.class).newInstance(eventToken);
            if (isPurchase) {
                Reflection.invokeInstanceMethod(event, "setRevenue", new Class[]{double.class, String.class}, purchaseValue, currencyCode);
            }
            // The IDs are read from NXAdsInstance at call time, and null ones are left out.
            addCallbackParameter(event, USER_ID, NXAdsInstance.userID);
            addCallbackParameter(event, NEXON_DEVICE_ID, NXAdsInstance.nexonDeviceID);
            Reflection.invokeStaticMethod(ADJUST_CLASS_NAME, "trackEvent", new Class[]{Reflection.forName(EVENT_CLASS_NAME)}, event);
        } catch (Throwable t) {
            NXLog.e("Error when invoke Static Method : Adjust.trackEvent");
        }
    }

    void setPushToken(Activity act, String pushToken) {
        try {
            Reflection.invokeStaticMethod(ADJUST_CLASS_NAME, "setPushToken", new Class[]{String.class, Context.class},
                    pushToken, act.getApplicationContext());
        } catch (Throwable t) {
            NXLog.e("Error when invoke Static Method : Adjust.setPushToken");
        }
    }

    private void addCallbackParameter(Object event, String key, String value) throws Exception {
        if (value != null) {
            Reflection.invokeInstanceMethod(event, "addCallbackParameter", new Class[]{String.class, String.class}, key, value);
        }
    }
}
