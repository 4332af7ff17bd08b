/*
 * Every schedule and every cancel goes through a PendingIntent keyed by the notification's id, so
 * one id names both the alarm and its preferences entry. dispatch stores the raw JSON and sets one
 * wake-up alarm. cancel clears the alarm, any shown notification and the stored entry, and
 * cancelAll rebuilds the id list from the stored keys. All methods are static and keep no state
 * beyond the preferences.
 */
package kr.co.callalin.mdev.android.push.local;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Set;

/**
 * The game's local notifications. One is the JSON {"id":int, "title":String, "message":String,
 * "delay":seconds from now}; AlarmManager wakes NPNotificationReceiver when it is due, which shows
 * it through NotificationManager. Until then it is kept, by id, in the "NotificationData"
 * preferences (NXPDisposalUtil.PUSH_PREF_NAME), so all can be cancelled at once. A new one with
 * the id of another replaces it.
 */
public class NPNotification {
    static final String PREF_NAME = "NotificationData";
    static final String EXTRA_NOTIFICATION = "notification";

    /**
     * Gson fills this by field name from the JSON; a missing field stays 0 or null.
     */
    static class Item {
        int id;
        String title;
        String message;
        /**
         * Seconds from now; dispatch turns it into milliseconds.
         */
        long delay;
    }

    public static void dispatch(Context context, String json) {
        Item item = new Gson().fromJson(json, Item.class);
        // The JSON is kept exactly as given, under the id as text, so cancelAll can find the id
        // again; a second dispatch with the same id overwrites it.
        preferences(context).edit().putString(String.valueOf(item.id), json).apply();
        // For a delay of 60 the alarm is set 60,000 ms after the current time; a zero or negative
        // delay puts it in the past, and AlarmManager fires such an alarm at once.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + item.delay * 1000L,
                pendingIntent(context, item.id, json));
    }

    /** A JSON array of notifications. */
    public static void dispatchList(Context context, String jsonArray) {
        for (JsonElement notification : new Gson().fromJson(jsonArray, JsonArray.class)) {
            // toString of a Gson element gives its JSON text, so each entry is scheduled as if it
            // had been dispatched alone.
            dispatch(context, notification.toString());
        }
    }

    /** Unschedules each and takes it off the status bar if it is already shown there. */
    public static void cancel(Context context, int[] ids) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences.Editor editor = preferences(context).edit();
        for (int id : ids) {
            alarmManager(context).cancel(pendingIntent(context, id, null));
            notificationManager.cancel(id);
            editor.remove(String.valueOf(id));
        }
        // One apply for the whole batch, after the loop.
        editor.apply();
    }

    /** Cancels every notification scheduled and not yet shown. */
    public static void cancelAll(Context context) {
        Set<String> scheduled = preferences(context).getAll().keySet();
        int[] ids = new int[scheduled.size()];
        int i = 0;
        for (String id : scheduled) {
            // The keys are the ids that dispatch wrote as text.
            ids[i++] = Integer.parseInt(id);
        }
        cancel(context, ids);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Extras do not tell intents apart, so the id alone finds the alarm again to cancel it. */
    private static PendingIntent pendingIntent(Context context, int id, String json) {
        Intent intent = new Intent(context, NPNotificationReceiver.class).putExtra(EXTRA_NOTIFICATION, json);
        // FLAG_UPDATE_CURRENT puts the newest JSON into the intent of an existing alarm with this
        // id; FLAG_IMMUTABLE supplies the mutability flag that newer Android versions require.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
