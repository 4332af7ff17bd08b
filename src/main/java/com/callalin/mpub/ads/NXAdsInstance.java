/*
 * Sends app lifecycle, event, purchase and push-token calls to up to four attribution SDK
 * adapters. An adapter is used only when its SDK class is on the classpath and the key bundle
 * enables it. The constructor reads the debug flag and probes the classpath into SDKGroup's exist
 * flags. onCreate then sets the default user ID and initialises the enabled adapters, and later
 * calls reuse the same lazily created adapter singletons. userID, nexonDeviceID and debugMode are
 * static and shared with the adapters and NXLog.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class NXAdsInstance {

    /**
     * Defaults to the device's ANDROID_ID in onCreate, and setUserID replaces it. TnkAdapter sends
     * it as the user name on each call.
     */
    static String userID;
    static String nexonDeviceID;
    /**
     * NXLog reads it to gate all logging, and each adapter's init receives it. It is static, so
     * one value covers every instance.
     */
    static boolean debugMode = false;

    /**
     * Each adapter is created lazily by the synchronized getters below and then kept for the life
     * of the process.
     */
    private static AdjustAdapter adjustAdapter;
    private static AdwordsAdapter adwordsAdapter;
    private static FacebookAdapter facebookAdapter;
    private static TnkAdapter tnkAdapter;

    // ----------------------------------------------------------------- Singleton-AdjustAdapter
    private synchronized static AdjustAdapter getAdjustAdapter() {
        // Synchronizing on the class means concurrent first calls still build only one adapter.
        // The three getters below follow the same pattern.
        if (adjustAdapter == null) {
            adjustAdapter = new AdjustAdapter();
        }
        return adjustAdapter;
    }

    // ----------------------------------------------------------------- Singleton-FacebookAdapter
    private synchronized static FacebookAdapter getFacebookAdapter() {
        if (facebookAdapter == null) {
            facebookAdapter = new FacebookAdapter();
        }
        return facebookAdapter;
    }

    // ----------------------------------------------------------------- Singleton-AdwordsAdapter
    private synchronized static AdwordsAdapter getAdwordsAdapter() {
        if (adwordsAdapter == null) {
            adwordsAdapter = new AdwordsAdapter();
        }
        return adwordsAdapter;
    }

    // ----------------------------------------------------------------- Singleton-TnkAdapter
    private synchronized static TnkAdapter getTnkAdapter() {
        if (tnkAdapter == null) {
            tnkAdapter = new TnkAdapter();
        }
        return tnkAdapter;
    }

    // ---------------------------------------------------------- NXAdsInstance's method
    NXAdsInstance() {
        try {
            // android.os.SystemProperties is hidden from the public SDK, so get(key) is reached by
            // reflection. An unset property reads as an empty string, which gives false. When the
            // read succeeds, it therefore replaces any earlier setDebugMode value.
            debugMode = "true".equalsIgnoreCase((String) (Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{String.class}).invoke(null, new Object[]{"debug.com.nexon.pub.ads"})));
        } catch (Exception e) {
            // system property not readable; keep the current debug mode
        }

        // This must run before any SDKGroup.isExist check, because every exist flag starts false.
        setUsedSDK();
    }

    void onCreate(final Activity activity) {
        // This overwrites any ID set earlier through setUserID, so a custom ID has to be set after
        // onCreate.
        userID = android.provider.Settings.Secure.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The loop runs in enum declaration order: ADJUST, FACEBOOK, TNK, ADWORDS. An SDK is
        // skipped unless its class was found and the key bundle enables the key built from its
        // name, e.g. "USEADJUST".
        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case ADJUST:
                        getAdjustAdapter().init(activity, debugMode);
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().init(activity, debugMode);
                        break;
                    case TNK:
                        getTnkAdapter().init(activity, debugMode);
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().init(activity, debugMode);
                        break;
                    default:
                        break;
                }
            }
        }

        if (debugMode) {
            // A Toast needs a thread with a Looper, so it is posted to the UI thread in case
            // onCreate is called from elsewhere.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), String.format("NXAds Debug Mode\nVersion %s", "33"), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    void onResume(Activity activity) {
        // Only the Adjust adapter receives resume notifications here.
        if (SDKGroup.ADJUST.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + SDKGroup.ADJUST.name())) {
            getAdjustAdapter().onResume();
        }
    }

    void trackingEvent(Activity activity, String eventName) {
        // Locale.ENGLISH keeps case mapping independent of the device locale, so " level_up "
        // becomes "LEVEL_UP". A null name throws NullPointerException here.
        eventName = eventName.toUpperCase(Locale.ENGLISH).trim();

        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case ADJUST:
                        // Plain events carry no item, a zero price and no currency.
                        getAdjustAdapter().trackingEvent(activity, null, 0.0, null, eventName);
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().trackingEvent(activity, null, 0.0, null, eventName);
                        break;
                    case TNK:
                        getTnkAdapter().trackingEvent(activity, null, 0.0, null, eventName);
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().trackingEvent(activity, null, 0.0, null, eventName);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void trackingPurchase(Activity activity, String itemID, double price, String currency) {
        // This uses the same gating as trackingEvent with the fixed event name "PURCHASE". itemID,
        // price and currency pass through unchanged.
        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case ADJUST:
                        getAdjustAdapter().trackingEvent(activity, itemID, price, currency, "PURCHASE");
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().trackingEvent(activity, itemID, price, currency, "PURCHASE");
                        break;
                    case TNK:
                        getTnkAdapter().trackingEvent(activity, itemID, price, currency, "PURCHASE");
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().trackingEvent(activity, itemID, price, currency, "PURCHASE");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void setPushToken(Activity activity, String pushToken) {
        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                // Only the ADJUST case acts. Enabled SDKs of any other group fall to default and
                // ignore the token.
                switch (sdk) {
                    case ADJUST:
                        getAdjustAdapter().setPushToken(activity, pushToken);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    // userID
    static void setUserID(String _userID) {
        // A null argument keeps the current value, and the log line still shows that value.
        if (_userID != null) {
            userID = _userID.trim();
        }

        NXLog.d("user ID Setting : " + userID);
    }

    // Nexon Device ID
    static void setNexonDeviceID(String _nexonDeviceID) {
        if (_nexonDeviceID != null) {
            nexonDeviceID = _nexonDeviceID.trim();
        }

        NXLog.d("Nexon Device ID Setting : " + nexonDeviceID);
    }

    /**
     * The new value affects NXLog at once, but only adapter init calls made afterwards.
     */
    void setDebugMode(boolean _debugMode) {
        debugMode = _debugMode;
    }

    Map getNXAdsInfo(Activity activity) {
        // These are raw maps. "isExistSDK" maps each SDK name to its boxed exist flag, and
        // "keyBundle" holds whatever getJsonKeyMap returns.
        Map result = new HashMap();

        Map existSDKMap = new HashMap();
        existSDKMap.put(SDKGroup.ADJUST.name(), SDKGroup.ADJUST.isExist());
        existSDKMap.put(SDKGroup.FACEBOOK.name(), SDKGroup.FACEBOOK.isExist());
        existSDKMap.put(SDKGroup.ADWORDS.name(), SDKGroup.ADWORDS.isExist());
        existSDKMap.put(SDKGroup.TNK.name(), SDKGroup.TNK.isExist());

        result.put("isExistSDK", existSDKMap);
        result.put("keyBundle", KeyBundleLoader.getDefaultInstance(activity).getJsonKeyMap());

        return result;
    }

    private void setUsedSDK() {
        // An SDK is marked present when its class resolves. Flags are never cleared here, so
        // calling this again can only add SDKs.
        if (Reflection.forName(SDKGroup.ADJUST.getClassName()) != null) {
            SDKGroup.ADJUST.setExist(true);
        }

        if (Reflection.forName(SDKGroup.TNK.getClassName()) != null) {
            SDKGroup.TNK.setExist(true);
        }

        if (Reflection.forName(SDKGroup.ADWORDS.getClassName()) != null) {
            SDKGroup.ADWORDS.setExist(true);
        }

        if (Reflection.forName(SDKGroup.FACEBOOK.getClassName()) != null) {
            SDKGroup.FACEBOOK.setExist(true);
        }
    }

    // --------------------------------------------------------------------- Enum
    public enum SDKGroup {
        /**
         * Each constant resolves its class once, when the enum initialises, and starts with exist
         * false. The flag is mutable process-wide state that setUsedSDK sets.
         */
        ADJUST("com.adjust.sdk.Adjust", Reflection.forName("com.adjust.sdk.Adjust"), false),
        FACEBOOK("com.facebook.FacebookSdk", Reflection.forName("com.facebook.FacebookSdk"), false),
        TNK("com.tnkfactory.ad.TnkSession", Reflection.forName("com.tnkfactory.ad.TnkSession"), false),
        ADWORDS("com.google.ads.conversiontracking.AdWordsConversionReporter", Reflection.forName("com.google.ads.conversiontracking.AdWordsConversionReporter"), false);

        private Class classObject;
        private String className;
        private boolean exist;

        SDKGroup(String _className, Class _classObject, boolean _exist) {
            this.classObject = _classObject;
            this.className = _className;
            this.exist = _exist;
        }

        public String getClassName() {
            return className;
        }

        public Class getClassObject() {
            return classObject;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }
}
