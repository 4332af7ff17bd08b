/*
 * Singleton over the "toy_pref" preferences, holding device identity, locale, country, the service
 * settings from setServiceInfo, terms state and per-account flags. initialize must run first: it
 * stores the application context, opens the preferences and writes the two device UUIDs once.
 * Before it runs, every method that reads the preferences or the context throws
 * NullPointerException. Getters fall back to fixed defaults or to the device locale when a key is
 * absent, while carrier values are read live from TelephonyManager. The finalizer drops the
 * instance, after which getInstance builds a fresh one that needs initialize again.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.callalin.core.util.NXPackageUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and user settings shared by the SDK, kept in the "toy_pref" preferences. Every getter
 * needs initialize first; getPreference is null before it.
 */
public class NXToyCommonPreferenceController {
    private static final String PREFERENCE_NAME = "toy_pref";
    private static final String UUID_KEY = "uuid";
    private static final String UUID2_KEY = "uuid2";
    private static final String LOCALE_KEY = "locale";
    private static final String COUNTRY_KEY = "country";
    private static final String ADVERTISING_ID_KEY = "advertisingId";
    private static final String SERVICE_CLIENT_ID_KEY = "serviceClientId";
    private static final String SERVICE_TITLE_KEY = "serviceTitle";
    private static final String SAVE_TERMS_KEY = "saveTerms";
    private static final String IS_TERMS_OF_AGREE_KEY = "isTermsOfAgree";
    private static final String ADDITIONAL_TERMS_AGREE_KEY = "additionalTermsAgree";
    private static final String TERMS_API_VER_KEY = "termsApiVer";
    private static final String POLICY_API_VER_KEY = "policyApiVer";
    private static final String NXK_ATL_KEY = "nxkATL";
    private static final String USE_GB_KRPC_KEY = "useGbKrpc";
    private static final String GB_ARENA_ENVIRONMENT_KEY = "gbArenaEnvironment";
    private static final String GB_KRPC_ENVIRONMENT_KEY = "gbKrpcEnvironment";
    private static final String USE_TPA_KEY = "useTPA";
    private static final String USE_BAN_DIALOG_KEY = "useBanDialog";
    private static final String HAS_PHONE_NUMBER_KEY_PREFIX = "hasPhoneNumber_";
    private static final String OS_TYPE = "android";
    private static final int DEFAULT_API_VERSION = 2;

    private static NXToyCommonPreferenceController instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private Context context;
    private SharedPreferences preference;

    private NXToyCommonPreferenceController() {
    }

    /**
     * synchronized so concurrent first calls share one instance; initialize itself is not
     * synchronized.
     */
    public static synchronized NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            instance = new NXToyCommonPreferenceController();
        }
        return instance;
    }

    /**
     * Opens the preferences and creates the device UUIDs on the first run.
     */
    public void initialize(Context context) {
        // The application context outlives any Activity passed in; the given context is kept only
        // when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        preference = this.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The contains checks make both ids write-once: later initialize calls keep them, and only
        // cleared app data produces new ones.
        if (!preference.contains(UUID_KEY)) {
            editor.putString(UUID_KEY, UUID.randomUUID().toString());
        }
        if (!preference.contains(UUID2_KEY)) {
            // Built from the device id, so it stays the same when the app is installed again.
            String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic (an MD5-based version 3 UUID), so one ANDROID_ID
            // always yields the same uuid2. When the id is null, a random UUID is stored instead
            // and kept like uuid.
            editor.putString(UUID2_KEY, androidId == null ? UUID.randomUUID().toString() : UUID.nameUUIDFromBytes(androidId.getBytes()).toString());
        }
        // Both new ids go out in one apply; when both already exist, the edit is empty.
        editor.apply();
    }

    public SharedPreferences getPreference() {
        return preference;
    }

    public String getUUID() {
        // The "" default is reached only if the key was removed after initialize, since initialize
        // always writes it.
        return preference.getString(UUID_KEY, "");
    }

    public String getUUID2() {
        return preference.getString(UUID2_KEY, "");
    }

    /**
     * The locale code, language and country joined by '_' (e.g. "ko_KR"); the device's until one is
     * stored.
     */
    public String getLocale() {
        // Locale.toString can differ from language_COUNTRY: it gives "en" for a locale without a
        // country, or "zh_TW_#Hant" when a script is set.
        return preference.getString(LOCALE_KEY, Locale.getDefault().toString());
    }

    public String getCountry() {
        // Locale.getCountry gives "" for a device locale without a country.
        return preference.getString(COUNTRY_KEY, Locale.getDefault().getCountry());
    }

    public void setLocale(String locale) {
        preference.edit().putString(LOCALE_KEY, locale).apply();
    }

    public void setCountry(String country) {
        preference.edit().putString(COUNTRY_KEY, country).apply();
    }

    public String getOs() {
        return OS_TYPE;
    }

    public String getAppId() {
        return NXPackageUtil.getApplicationId(context);
    }

    public int getAppVersionCode() {
        return NXPackageUtil.getAppVersionCode(context);
    }

    public String getAdvertisingId() {
        return preference.getString(ADVERTISING_ID_KEY, "");
    }

    public String getMCC() {
        String operator = getNetworkOperator();
        // The operator string is the MCC followed by the MNC, so "310260" gives MCC "310" and MNC
        // "260". Fewer than three characters gives "" here, and exactly three gives an MCC with an
        // empty MNC.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public String getMNC() {
        String operator = getNetworkOperator();
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public String getCarrierName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager and a null name both become "", so callers never see null.
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getServiceClientId() {
        return preference.getString(SERVICE_CLIENT_ID_KEY, "");
    }

    public String getServiceTitle() {
        return preference.getString(SERVICE_TITLE_KEY, "");
    }

    /**
     * Keeps the service's settings from the enter answer for the getters above and below.
     */
    public void setServiceInfo(String clientId, String title, int termsApiVer, int policyApiVer, int nxkATL,
                               boolean useGbKrpc, boolean gbArena, boolean useTPA, boolean useBanDialog) {
        // All keys go into one editor, so apply stores them together. useGbKrpc is written to both
        // the use key and the environment key, so getUseGbKrpc and isAvailableGbKrpcEnvironment
        // return the same value after this call.
        preference.edit().putString(SERVICE_CLIENT_ID_KEY, clientId).putString(SERVICE_TITLE_KEY, title)
                .putInt(TERMS_API_VER_KEY, termsApiVer).putInt(POLICY_API_VER_KEY, policyApiVer)
                .putInt(NXK_ATL_KEY, nxkATL).putBoolean(USE_GB_KRPC_KEY, useGbKrpc)
                .putBoolean(GB_KRPC_ENVIRONMENT_KEY, useGbKrpc).putBoolean(GB_ARENA_ENVIRONMENT_KEY, gbArena)
                .putBoolean(USE_TPA_KEY, useTPA).putBoolean(USE_BAN_DIALOG_KEY, useBanDialog).apply();
    }

    public String getSaveTerms() {
        return preference.getString(SAVE_TERMS_KEY, "");
    }

    public void setSaveTerms(String saveTerms) {
        preference.edit().putString(SAVE_TERMS_KEY, saveTerms).apply();
    }

    public boolean getIsTermsOfAgree() {
        return preference.getBoolean(IS_TERMS_OF_AGREE_KEY, false);
    }

    public void setIsTermsOfAgree(boolean isTermsOfAgree) {
        preference.edit().putBoolean(IS_TERMS_OF_AGREE_KEY, isTermsOfAgree).apply();
    }

    public void setAdditionalTermsAgree(String additionalTermsAgree) {
        preference.edit().putString(ADDITIONAL_TERMS_AGREE_KEY, additionalTermsAgree).apply();
    }

    public int getTermsApiVer() {
        // 2 until setServiceInfo stores a version; getPolicyApiVer has the same default.
        return preference.getInt(TERMS_API_VER_KEY, DEFAULT_API_VERSION);
    }

    public int getPolicyApiVer() {
        return preference.getInt(POLICY_API_VER_KEY, DEFAULT_API_VERSION);
    }

    public int getNxkATL() {
        // 0 until setServiceInfo stores a value.
        return preference.getInt(NXK_ATL_KEY, 0);
    }

    public boolean getUseGbKrpc() {
        return preference.getBoolean(USE_GB_KRPC_KEY, false);
    }

    public boolean isAvailableGbArenaEnvironment() {
        return preference.getBoolean(GB_ARENA_ENVIRONMENT_KEY, false);
    }

    public boolean isAvailableGbKrpcEnvironment() {
        return preference.getBoolean(GB_KRPC_ENVIRONMENT_KEY, false);
    }

    public boolean useTPA() {
        return preference.getBoolean(USE_TPA_KEY, false);
    }

    public boolean useBanDialog() {
        return preference.getBoolean(USE_BAN_DIALOG_KEY, false);
    }

    public boolean getHasPhoneNumberFlag(long npsn) {
        // One key per account, made of the prefix plus the npsn in decimal: npsn 12345 reads
        // "hasPhoneNumber_12345". Absent keys read false, and no method here removes them.
        return preference.getBoolean(HAS_PHONE_NUMBER_KEY_PREFIX + npsn, false);
    }

    public void setHasPhoneNumberFlag(long npsn, boolean hasPhoneNumber) {
        preference.edit().putBoolean(HAS_PHONE_NUMBER_KEY_PREFIX + npsn, hasPhoneNumber).apply();
    }

    private String getNetworkOperator() {
        // getSystemService can return null where telephony is unavailable. Both null cases become
        // "", which getMCC and getMNC then turn into "".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
