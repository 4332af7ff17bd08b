/*
 * Static helpers with no state beyond one shared Gson: quiet closing, time formatting,
 * map-to-JSON, empty-string checks and number parsing.
 */
package com.callalin.nexonanalyticssdk;

import com.google.gson.Gson;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class NxUtils {
    /**
     * One shared instance for every call, since a Gson instance is thread-safe once built.
     */
    static Gson gson = new Gson();

    private NxUtils() {
    }

    /**
     * Closes quietly; a null stream is skipped.
     */
    static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            NxLogcat.e("close : " + e.getMessage());
        }
    }

    /**
     * A synced time is the server's clock and is written in UTC ("2024-01-02T03:04:05.678Z"); an
     * unsynced one is the device's clock and keeps the device's offset ("...05.678+0900").
     */
    static String convertToTimeString(long time, boolean timeSync) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(timeSync ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        if (timeSync) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String convertMapToString(Map map) {
        return gson.toJson(map);
    }

    static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static long convertToLong(String value) {
        // Surrounding spaces are trimmed off. Any other non-numeric text throws
        // NumberFormatException, and null throws NullPointerException.
        return Long.parseLong(value.trim());
    }
}
