/*
 * Stateless static helpers. The string checks treat null and an empty string alike. The base64
 * helpers go through UTF-8 bytes, so non-ASCII text survives a round trip.
 */
package com.callalin.platform.store.internal;

import android.util.Base64;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the store SDK: string checks, ids, base64 of UTF-8 text, and the mapping of
 * request result codes to store error codes.
 */
public class Utility {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String base64EncodeStr(String text) {
        // NO_WRAP leaves out line breaks, so the result is one unbroken string.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException on text that is not base64. */
    public static String base64DecodeStr(String base64) {
        // NO_WRAP output from base64EncodeStr decodes back to the same text.
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Null when the text is not a JSON object. */
    public static JSONObject toJSONObject(String json) {
        try {
            // A JSON array or malformed text both end in the catch and give null, so callers must
            // check for null.
            return new JSONObject(json);
        } catch (JSONException e) {
            ToyLog.e("In toJSONObject, not a json object:" + json);
            return null;
        }
    }

    /**
     * A code the store server sends (24xxx, 29xxx) keeps its own ErrorCode; the request layer's
     * network (21xxx) and parse (22xxx) codes become NetworkError and ServerResponseInvalidError;
     * anything else is UnknownError.
     */
    public static Constants.ErrorCode wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        // An exact match with a store ErrorCode value wins over the range checks below.
        for (Constants.ErrorCode errorCode : Constants.ErrorCode.values()) {
            if (errorCode.getValue() == toyErrorCode) {
                return errorCode;
            }
        }
        // Integer division keeps the thousands: 21003 / 1000 is 21, giving NetworkError. A
        // negative code such as -1001 gives -1 and falls through to UnknownError.
        if (toyErrorCode / 1000 == 21) {
            return Constants.ErrorCode.NetworkError;
        }
        if (toyErrorCode / 1000 == 22) {
            return Constants.ErrorCode.ServerResponseInvalidError;
        }
        return Constants.ErrorCode.UnknownError;
    }
}
