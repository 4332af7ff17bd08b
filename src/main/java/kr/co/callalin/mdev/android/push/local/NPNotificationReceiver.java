/*
 * Posts the local notification whose item arrives as JSON in the broadcast Intent, then forgets
 * the kept copy of that item. The item's id is used three ways: as the preference key, the
 * PendingIntent request code and the notification id. A later item with the same id therefore
 * replaces the one already shown.
 */
package kr.co.callalin.mdev.android.push.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;

/**
 * Shows a local notification NPNotification scheduled, once it is due; tapping it opens the game.
 */
public class NPNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NPNotification.Item item = new Gson().fromJson(intent.getStringExtra(NPNotification.EXTRA_NOTIFICATION), NPNotification.Item.class);
        // The item is due, so its kept entry is removed before posting, keyed by the id as a
        // string (id 7 gives "7").
        NPNotification.preferences(context).edit().remove(String.valueOf(item.id)).apply();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so this
            // runs on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(item.title).setContentText(item.message).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Without a launch intent the notification still shows, but tapping it does nothing.
            builder.setContentIntent(PendingIntent.getActivity(context, item.id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(item.id, builder.build());
    }
}
