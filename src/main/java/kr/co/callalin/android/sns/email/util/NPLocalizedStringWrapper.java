/*
 * Looks up the SDK's string resources through NXToyLocaleManager instead of the context's own
 * resources, so the e-mail screens follow the locale the manager holds.
 */
package kr.co.callalin.android.sns.email.util;

import android.content.Context;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The SDK's strings in the locale the game chose (NXToyLocaleManager), for the e-mail and Arena
 * screens.
 */
public class NPLocalizedStringWrapper {
    private final NXToyLocaleManager localeManager;

    public NPLocalizedStringWrapper(Context context) {
        // The manager is fetched once per wrapper. A dialog builds one wrapper in createView and
        // uses it for all its labels.
        localeManager = NXToyLocaleManager.getInstance(context);
    }

    public String getString(int resId) {
        return localeManager.getString(resId);
    }
}
