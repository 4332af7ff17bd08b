package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * NxSharedPreference reads and writes string values in the SDK's shared preferences.
 *
 */
class NxSharedPreference {
    /**
     * All values share this one private preferences file.
     */
    public static final String NX_PREFERENCE_NAME = "NxAnalyticsPreference";
    public static final String IS_NOT_EXIST = "isNotExist";

    /**
     * Get UUID from Preference.
     * @param context
     * @return String or IS_NOT_EXIST (if NX_UUID is not exist)
     * @see SharedPreferences
     */
    public String getUuidInNxPreference(Context context){
        // Reads the "mid" key; callers should compare the result with IS_NOT_EXIST rather than
        // null to detect a missing value.
        return getDataInNxPreference(context, "mid", IS_NOT_EXIST);
    }

    /**
     *
     * @param context App Context
     * @param key Name of the preference to modify
     * @param defValue Value to return if this preference does not exist.
     * @return the corresponding preference value, or default value if this does not exist.
     */
    public String getDataInNxPreference(Context context, String key, String defValue){
        SharedPreferences sharedPref = context.getSharedPreferences(
                NX_PREFERENCE_NAME, context.MODE_PRIVATE);
        return sharedPref.getString(key, defValue);
    }

    /**
     *
     * @param context App Context
     * @param key Name of the preference to modify
     * @param value Value to store
     */
    public void setDataInNxPreference(Context context, String key, String value){
        SharedPreferences prefs = context.getSharedPreferences(
                NX_PREFERENCE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPref = prefs.edit();
        sharedPref.putString(key, value);
        // commit writes to disk synchronously on the calling thread, so the value is stored by the
        // time this returns.
        sharedPref.commit();
    }
}
