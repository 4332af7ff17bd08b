/*
 * Loads the JSON key bundle from the app assets once into a static JSONObject and answers every
 * configuration lookup from it. It provides the per-SDK event ids, the enable flags, the AdWords
 * conversion id, a plain Map copy and the Adjust app secrets. Lookups go through
 * getEventIdForTrackEvent, which logs and returns null when a section or key is missing, so
 * callers treat null as not configured. checkEventRunable pairs the REPEAT section with flags kept
 * in SharedPreferences, letting non-repeatable events through only once per SDK, across launches.
 * getDefaultInstance must run first, since only construction fills jsonObj.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.callalin.mpub.ads.Constants.*;

class KeyBundleLoader {

    private static KeyBundleLoader defaultInstance = null;
    /**
     * Static and written only by loadKeyBundle. It stays null when loading fails, and because the
     * instance stays cached, no later call retries the load.
     */
    private static JSONObject jsonObj = null;
    
    private KeyBundleLoader(Activity actd) {
        if (!loadKeyBundle(actd))
            NXLog.e("Fail to Load KEy Bundle File!! Please Add key bundle file in Assets DIr// or Please Use right Keybundle file.");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; act is used only on
     * that first call.
     */
    synchronized static KeyBundleLoader getDefaultInstance(Activity act) {
        if (defaultInstance == null) {
            defaultInstance = new KeyBundleLoader(act);
        }
        return defaultInstance;
    }

    private String loadJsonAsset(Activity act) {
        String json = null;
        try {
            InputStream is = act.getAssets().open(KEY_BUNDLE);
            // The buffer is sized from available() and filled with a single read. Null is returned
            // when the asset cannot be opened.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, KEY_BUNDLE_CHARSET);
            is.close();
        } catch (IOException e) {
            NXLog.e(String.format(EXCEPTION_KEY_FILE_NOT_FOUND, KEY_BUNDLE));
        }
        return json;
    }

    private boolean loadKeyBundle(Activity act) {
        boolean isOK = true;
        try {
            // Any exception while parsing is caught below and turns into false.
            jsonObj = new JSONObject(loadJsonAsset(act));
            if (jsonObj != null) {
                Log.i(TAG, String.format("NXAds SDK Version : %s\nNXAds KeyBundle Information - Name: %s, version: %s, date: %s",
                        VERSION, getEventIdForTrackEvent(INFO_KEY, INFO_NAME), getEventIdForTrackEvent(INFO_KEY, INFO_VERSION),
                        getEventIdForTrackEvent(INFO_KEY, INFO_DATE)));
                
                NXLog.d(jsonObj.toString(2));
            }
            else
                isOK = false;
        } catch (Exception e) {
            NXLog.e(String.format(EXCEPTION_KEY_FILE_LOADING, "loadKeyBundle"));
            isOK = false;
        }
        return isOK;
    }

    /**
     * Boolean.valueOf ignores case and treats null as false. "TRUE" gives true, while "yes", a
     * missing key or a missing section gives false.
     */
    boolean isSDKUse(String sdkname) {
        String use = getEventIdForTrackEvent(USEFLAG, sdkname);
        return Boolean.valueOf(use);
    }

    boolean isUseAdjust() {
        String use = getEventIdForTrackEvent(USEFLAG, USEFLAG_USEADJUST);
        return Boolean.valueOf(use);
    }

    boolean isUseTnk() {
        String use = getEventIdForTrackEvent(USEFLAG, USEFLAG_USETNK);
        return Boolean.valueOf(use);
    }

    boolean isUseFacebook() {
        String use = getEventIdForTrackEvent(USEFLAG, USEFLAG_USEFACEBOOK);
        return Boolean.valueOf(use);
    }

    boolean isUseAdwords() {
        String use = getEventIdForTrackEvent(USEFLAG, USEFLAG_USEADWORDS);
        return Boolean.valueOf(use);
    }

    /**
     * Returns true for repeatable events and for the first send of any other event. For example,
     * OPEN with no REPEAT entry sent for FACEBOOK is keyed "FACEBOOK(OPEN)": the first call stores
     * the flag and returns true, and every later call returns false. Flags are kept per SDK, so
     * "ADWORDS(OPEN)" is counted separately.
     */
    boolean checkEventRunable(Context ctx, String eventname, String sdkname) {
        boolean result = true;
        String isRepeatable = getEventIdForTrackEvent(REPEAT, eventname);

        if (!Boolean.valueOf(isRepeatable)) {
            String eventNamePerSDK = String.format("%s(%s)", sdkname, eventname);
            
            if (checkDuplication(ctx, eventNamePerSDK)) {
                NXLog.w(String.format("%s event is not allowed duplication.", eventNamePerSDK));
                result = false;
            }
            else
                writeDuplication(ctx, eventNamePerSDK);
        }
        return result;
    }

    private boolean checkDuplication(Context ctx, String eventname) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(eventname, false);
    }

    private void writeDuplication(Context ctx, String eventname) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(eventname, true);
        // commit writes synchronously, so the flag is stored before the caller goes on to report
        // the event.
        editor.commit();
    }

    /**
     * Two-level lookup of jsonObj[sdk][eventname], with the value returned as text by getString.
     * Only the REPEAT section defaults a missing event to "false". Anywhere else, a missing
     * section, a missing key or an unloaded bundle logs and returns null.
     */
    String getEventIdForTrackEvent(String sdk, String eventname) {
        String eventid = null;
        try {
            if (jsonObj != null) {
                if (jsonObj.has(sdk)) {
                    JSONObject sdkid = jsonObj.getJSONObject(sdk);

                    if (!sdk.equals(REPEAT)) {
                        if (sdkid.has(eventname)) {
                            eventid = sdkid.getString(eventname);
                        } else {
                            NXLog.e(String.format(EXCEPTION_JSON_OBJECT_LOADING_EVENT, eventname, sdk));
                        }
                    } else {
                        if (sdkid.has(eventname))
                            eventid = sdkid.getString(eventname);
                        else
                            eventid = "false";
                    }
                } else {
                    NXLog.e(String.format(EXCEPTION_JSON_OBJECT_LOADING, sdk));
                }
            } else
                NXLog.e(EXCEPTION_JSON_OBJECT_IS_NULL);

        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
        }
        return eventid;
    }

    /**
     * The same lookup fixed to the CID field of the ADWORDS section; it returns null when either
     * is missing.
     */
    String getCIDForTrackEvent() {
    	String cid = null;
    	try {
    		if (jsonObj != null) {
    			if (jsonObj.has(ADWORDS)) {
    				JSONObject sdkid = jsonObj.getJSONObject(ADWORDS);
    				
    				if (sdkid.has(CID))
    					cid = sdkid.getString(CID);
    				else
    					NXLog.e(String.format(EXCEPTION_JSON_OBJECT_LOADING_EVENT, CID, ADWORDS));
    			}
    			else
    				NXLog.e(String.format(EXCEPTION_JSON_OBJECT_LOADING, ADWORDS));
    		} else
    			NXLog.e(EXCEPTION_JSON_OBJECT_IS_NULL);
    	} catch (Exception e) {
    		NXLog.e(Log.getStackTraceString(e));
    	}
    	return cid;
    }
    
    /**
     * Converts the whole bundle to nested maps, and returns null when nothing is loaded or the
     * conversion fails.
     */
    Map getJsonKeyMap() {
        Map<String, Object> map = null;

        if( jsonObj != null ) {
            try {
                map = toMap(jsonObj);
            } catch (JSONException e) {
                NXLog.e("JSONException");
            }
        }
        return map;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = fromJson(object.get(key));
            map.put(key, value);
        }
        return map;
    }

    private static Object fromJson(Object json) throws JSONException {
        // JSONObject.NULL becomes null and nested objects become maps; arrays and scalar values
        // pass through unchanged.
        if(json == JSONObject.NULL) {
            return null;
        } else if(json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else {
            return json;
        }
    }

    //#### RSA Algorithm method
    List<Long> getAppInfo() {
        // Returns null when the bundle or the ADJUST section is absent, when any of APPS_0 to
        // APPS_4 is missing, or on any parse error. Callers therefore get either all five values,
        // in that order, or nothing.
        List<Long> appinfo = null;

        try {
            if (jsonObj != null) {
                if (jsonObj.has(ADJUST)) {
                    appinfo = new ArrayList<Long>();
                    JSONObject sdkid = jsonObj.getJSONObject(ADJUST);
                    // Each key is the character-wise XOR of two decoded strings and must read as a
                    // decimal number for BigInteger. DKEY gives the exponent and NKEY the modulus.
                    BigInteger publicKey = new BigInteger(getRivestKey(getDecodedKey(DKEY), getDecodedKey(XKEY)));
                    BigInteger serveKey = new BigInteger(getRivestKey(getDecodedKey(NKEY), getDecodedKey(XKEY)));

                    if (sdkid.has(APP_SECRET_ID))
                        appinfo.add(Long.parseLong(sdkid.getString(APP_SECRET_ID)));
                    else
                        return null;

                    // The stored decimal ciphertext is raised to the exponent modulo the modulus.
                    // The bytes of the result, read as text, must then form a decimal number for
                    // Long.parseLong.
                    if (sdkid.has(APP_SECRET_ONE))
                        appinfo.add(Long.parseLong(new String(
                                ((decrypt(new BigInteger(sdkid.getString(APP_SECRET_ONE)), publicKey, serveKey)))
                                        .toByteArray())));
                    else
                        return null;

                    if (sdkid.has(APP_SECRET_TWO))
                        appinfo.add(Long.parseLong(new String(
                                ((decrypt(new BigInteger(sdkid.getString(APP_SECRET_TWO)), publicKey, serveKey)))
                                        .toByteArray())));
                    else
                        return null;

                    if (sdkid.has(APP_SECRET_THREE))
                        appinfo.add(Long.parseLong(new String(
                                ((decrypt(new BigInteger(sdkid.getString(APP_SECRET_THREE)), publicKey, serveKey)))
                                        .toByteArray())));
                    else
                        return null;

                    if (sdkid.has(APP_SECRET_FOUR))
                        appinfo.add(Long.parseLong(new String(
                                ((decrypt(new BigInteger(sdkid.getString(APP_SECRET_FOUR)), publicKey, serveKey)))
                                        .toByteArray())));
                    else
                        return null;
                } //ADJUST
            } //Not null
        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
            return null;
        }
        return appinfo;
    }

    /**
     * The third argument acts as the modulus, so the result is value^publicKey mod privateKey,
     * e.g. 4^3 mod 5 = 64 mod 5 = 4.
     */
    private BigInteger decrypt(BigInteger value, BigInteger publicKey, BigInteger privateKey) {
        return value.modPow(publicKey, privateKey);
    }

    /**
     * XORs the two strings char by char, up to the shorter length; '1' (0x31) combined with a 0x05
     * char gives '4' (0x34).
     */
    private String getRivestKey(String k, String x) {
        StringBuilder rivestKey = new StringBuilder();

        for (int i = 0; i < k.length() && i < x.length(); ++i) {
            rivestKey.append(Character.valueOf((char) (k.charAt(i) ^ x.charAt(i))));
        }

        return rivestKey.toString();
    }

    /**
     * Base64-decodes the text, XORs each byte with 0x55, then Base64-decodes again. Because &
     * binds tighter than ^, the byte 0x31 becomes 0x64.
     */
    private String getDecodedKey(String encryptedKey) {
        String decodedKey = new String(Base64.decode(encryptedKey, Base64.DEFAULT));
        byte[] decodebyteKey = decodedKey.getBytes();

        for (int i = 0; i < decodebyteKey.length; ++i) {
            decodebyteKey[i] = (byte) (decodebyteKey[i] & 0xFF ^ 0x55);
        }

        decodedKey = new String(decodebyteKey);
        return new String(Base64.decode((decodedKey), Base64.DEFAULT));
    }
}
