/*
 * Resolves the SDK's strings, country and locale from the codes stored in
 * NXToyCommonPreferenceController rather than from the device settings. One shared instance,
 * created on the first getInstance from the application context, renders each string through a
 * context built from a copied configuration with its locale swapped, so the app's own
 * configuration is never changed. The setters store codes only. The getters read the stored codes
 * on every call and map them back onto the NXLocale enums with fallbacks, so a stored change shows
 * on the next read with no rebuild.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.platform.NXPFinalizer;

import java.util.Locale;

/**
 * The SDK's strings in the locale the user chose (NXToyCommonPreferenceController.getLocale),
 * which may differ from the device's.
 */
public class NXToyLocaleManager {
    private static NXToyLocaleManager instance;
    /**
     * Clears the shared instance so the next getInstance builds a new manager. Only an application
     * context is ever held, so no Activity is kept alive through this class.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private Context context;

    private NXToyLocaleManager(Context context) {
        this.context = context;
    }

    public static NXToyLocaleManager getInstance() {
        return getInstance(NXPApplicationManager.getInstance().getApplicationContext());
    }

    public static NXToyLocaleManager getInstance(Activity activity) {
        return getInstance(activity.getApplicationContext());
    }

    /**
     * Synchronized so threads racing on first use build only one manager. Once it exists, the
     * context passed in later calls is ignored.
     */
    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(int resId) {
        // Reads the stored locale on each call, so a setLocale takes effect on the very next
        // string.
        return getString(resId, NXToyCommonPreferenceController.getInstance().getLocale());
    }

    /** The string, or defaultValue when the resource does not exist. */
    public String getStringEx(int resId, String defaultValue) {
        try {
            return getString(resId);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * The string in the given locale code, language and country joined by '_' (e.g. "ja_JP").
     */
    public String getString(int resId, String localeCode) {
        // For example, "ja_JP" splits into ["ja","JP"] and gives new Locale("ja","JP"), and "ko"
        // gives one part and new Locale("ko"). Any part after a second '_' is ignored.
        String[] parts = localeCode.split("_");
        // Copying the current configuration keeps density, orientation and the other settings, so
        // only the lookup language and region change.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        // A fresh configuration context is made on every call, so there is no cached context to
        // refresh when the stored locale changes.
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * The user's country; Korea when the stored code is none the SDK knows.
     */
    public NXLocale.COUNTRY getCountry() {
        String countryCode = NXToyCommonPreferenceController.getInstance().getCountry();
        for (NXLocale.COUNTRY country : NXLocale.COUNTRY.values()) {
            // Compared ignoring case, so stored codes that differ from the enum's code only in
            // case still match.
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return NXLocale.COUNTRY.Korea;
    }

    /** The user's country from now on, kept over restarts. */
    public void setCountry(NXLocale.COUNTRY country) {
        NXToyCommonPreferenceController.getInstance().setCountry(country.getCountryCode());
    }

    /** The user's locale from now on: the SDK's strings and the servers' acceptLanguage follow it. */
    public void setLocale(NXLocale.LOCALE locale) {
        NXToyCommonPreferenceController.getInstance().setLocale(locale.getLocaleCode());
    }

    /**
     * The user's locale: the one with the stored code, else one of the same language (a device's
     * "en_GB" gives EN_US), else Korean, as getCountry falls back to Korea.
     */
    public NXLocale.LOCALE getLocale() {
        String localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        NXLocale.LOCALE sameLanguage = null;
        for (NXLocale.LOCALE locale : NXLocale.LOCALE.values()) {
            // An exact match returns at once, even when a same-language entry was already noted.
            if (locale.getLocaleCode().equalsIgnoreCase(localeCode)) {
                return locale;
            }
            // Only the first same-language entry in declaration order is kept. When a language has
            // several entries, the order of NXLocale.LOCALE decides which one a partial code gets.
            if (sameLanguage == null && localeCode.split("_")[0].equalsIgnoreCase(locale.getLocaleCode().split("_")[0])) {
                sameLanguage = locale;
            }
        }
        return sameLanguage != null ? sameLanguage : NXLocale.LOCALE.KO_KR;
    }
}
