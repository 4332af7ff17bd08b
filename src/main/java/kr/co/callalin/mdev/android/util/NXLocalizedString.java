/*
 * Looks up string resources in an explicitly given locale through NXToyLocaleManager, for text
 * that must not follow the device setting.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXLocalizedString {

    /**
     * The string in the given locale code (e.g. "ko_KR"), whatever locale the device or the user chose.
     */
    public static String getText(Context context, String localeCode, int resId) {
        return NXToyLocaleManager.getInstance(context).getString(resId, localeCode);
    }
}
