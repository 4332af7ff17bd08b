/*
 * Shared string constants for the ads wrapper. They cover the log tag and SDK version,
 * String.format templates for error messages, and the preferences file and asset names. They also
 * hold the section and field names looked up in the key-bundle JSON, the fully qualified partner
 * SDK class names loaded by reflection, and the encoded key material read by
 * KeyBundleLoader.getAppInfo.
 */
package com.callalin.mpub.ads;

class Constants {
    static final String TAG = "NXAds";
    static final String VERSION = "33";

    static final String EXCEPTION_GET_INTENT_DATA = "Error while loading intent data";
    static final String EXCEPTION_SDK_INIT_FAIL = "(%s) sdk init fail.";
    static final String EXCEPTION_CLASS_NOT_FOUND = "ClassNotFoundException: %s";
    static final String EXCEPTION_KEY_FILE_NOT_FOUND = "(%s) file is not found.";
    static final String EXCEPTION_KEY_FILE_LOADING = "Error when keyBundle file loading. (%s)";
    static final String EXCEPTION_JSON_OBJECT_IS_NULL = "Error because keyBundle jsonObject is null.";
    static final String EXCEPTION_JSON_OBJECT_LOADING = "Error when loading (%s) jsonObject.";
    /**
     * Takes the key and then the section, e.g. ("CID", "ADWORDS") gives "Error when getting (CID)
     * from (ADWORDS) jsonObject.".
     */
    static final String EXCEPTION_JSON_OBJECT_LOADING_EVENT = "Error when getting (%s) from (%s) jsonObject.";

    /**
     * SharedPreferences file that stores one boolean per "SDK(EVENT)" key, marking events that may
     * only be sent once.
     */
    static final String PREFERENCES = "NXADS";
    static final String CID = "CID";

    /**
     * Asset file name of the JSON key bundle, whose bytes are turned into text with
     * KEY_BUNDLE_CHARSET.
     */
    static final String KEY_BUNDLE = "AndroidKeyBundle";
    static final String KEY_BUNDLE_CHARSET = "UTF-8";

    static final String INFO_KEY = "INFO";
    static final String INFO_NAME = "NAME";
    static final String INFO_VERSION = "VERSION";
    static final String INFO_DATE = "DATE";

    static final String USE_ADWORDS = "useAdwords";
    /**
     * The USEFLAG_* names are keys inside the USEFLAG section; their "true"/"false" text switches
     * each partner SDK on or off.
     */
    static final String USEFLAG_USEADWORDS = "USEADWORDS";
    /**
     * Names the top-level AdWords section and also serves as the SDK prefix in duplicate keys such
     * as "ADWORDS(OPEN)".
     */
    static final String ADWORDS = "ADWORDS";
    static final String ADWORDS_CLASS_NAME = "com.google.ads.conversiontracking.AdWordsConversionReporter";

    static final String USE_FACEBOOK = "useFacebook";
    static final String USEFLAG_USEFACEBOOK = "USEFACEBOOK";
    static final String FACEBOOK = "FACEBOOK";
    static final String FACEBOOK_CLASS_NAME = "com.facebook.FacebookSdk";

    static final String USE_ADJUST = "useAdjust";
    static final String USEFLAG_USEADJUST = "USEADJUST";
    static final String ADJUST = "ADJUST";
    static final String ADJUST_CLASS_NAME = "com.adjust.sdk.Adjust";

	static final String USE_TNK = "useTnk";
	static final String USEFLAG_USETNK = "USETNK";
	static final String TNK = "TNK";
	static final String TNK_CLASS_NAME = "com.tnkfactory.ad.TnkSession";

    /**
     * Top-level section names. REPEAT maps an event name to "true" when that event may be sent
     * more than once.
     */
    static final String USEFLAG = "USEFLAG";
    static final String INSTALL = "INSTALL";
    static final String OPEN = "OPEN";
    static final String PURCHASE = "PURCHASE";
    static final String REPEAT = "REPEAT";

    /**
     * Fields of the ADJUST section: APPS_0 is read as a plain number, while APPS_1 to APPS_4 are
     * encrypted decimal numbers.
     */
    static final String APP_SECRET_ONE = "APPS_1";
    static final String APP_SECRET_TWO = "APPS_2";
    static final String APP_SECRET_THREE = "APPS_3";
    static final String APP_SECRET_FOUR = "APPS_4";
    static final String APP_SECRET_ID = "APPS_0";

    /**
     * Each key goes through getDecodedKey and is paired with XKEY. DKEY yields the exponent and
     * NKEY the modulus used to decrypt APPS_1 to APPS_4.
     */
    static final String DKEY = "FAQyGxcUHBYWBCIWESIQHRQyFBcXFAQSFAQAExEiYRYUBAQTFgRhaF8=";
    static final String NKEY = "FDJlGREUFB0WBBgaESImGxQyNhIUBDYTFDIAEhYyPhARMhwSESJhaF8=";
    static final String XKEY = "GxE+YRsBEC8YAQBmGhE+ZRsBDGUYARgsGAEAZRoRPmUbPwBlGhE+LV8=";

    static final String USER_ID = "userId";
    static final String DEBUG_MODE = "debugMode";
    static final String DEBUG = "debug";
    static final String UID = "uid";
    static final String ERROR = "error";
    static final String WARNING = "warning";
    static final String INFO = "info";
    static final String TOKEN = "TOKEN";
    static final String NEXON_DEVICE_ID = "nexon_device_id";
}
