/*
 * Builds the two ongoing notifications shown while a drive may be starting and while one is in
 * progress. Both public methods differ only in their text and go through build. build makes sure
 * the low-importance drive channel exists on Android O and later, then makes a notification that
 * opens MainActivity when tapped.
 */
package com.calleto.workers.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.calleto.workers.MainActivity;
import com.calleto.workers.R;

/**
 * Builds the ongoing notifications the trip-detection SDK shows while it checks for a drive and
 * while it records one. Both open MainActivity.
 */
public class NotificationUtility {

    /**
     * The same id names the channel and the builder's target, so the two must stay equal or the
     * notification has no channel on Android O and later.
     */
    private static final String DRIVE_CHANNEL_ID = "drive_channel_id";

    public static Notification createMaybeInDriveNotification(Context context) {
        return build(context, context.getString(R.string.notification_maybe_in_drive));
    }

    public static Notification createInDriveNotification(Context context) {
        return build(context, context.getString(R.string.notification_in_drive));
    }

    private static Notification build(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need the channel before a notification can be shown on it.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every build. Creating a channel whose id already exists does not add a
            // second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(DRIVE_CHANNEL_ID,
                    context.getString(R.string.notification_drive_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Both notifications use request code 0 with the same intent, so they share one
        // PendingIntent, and FLAG_UPDATE_CURRENT lets a later call replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing(true) keeps the notification from being swiped away while the SDK holds it.
        return new NotificationCompat.Builder(context, DRIVE_CHANNEL_ID)
                .setSmallIcon(R.drawable.push_icon)
                .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
    }
}
