/*
 * Builds and posts local notifications through the Android notification service, all on one
 * channel that createChannel registers at high importance on Android 8.0+ before each post. The
 * two display overloads use a time-derived id, so separate calls usually show as separate entries.
 * displayErrorPushNotification always reuses id 54321 and opens MainActivity when tapped, and
 * removeLocationDisableNotification cancels that same id while clearing the location-prompt flag
 * in SharedPrefHelper.
 */
package com.calleto.workers.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.calleto.workers.MainActivity;
import com.calleto.workers.R;

import java.util.Date;

public class Push {

    /**
     * Channel id shared by every builder here and by createChannel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "sp_channel_id";
    private static final String CHANEL_NAME = "sp_chanel_name";

    /**
     * Tapping the notification fires the caller's pendingIntent; returns silently if the
     * notification service is unavailable.
     */
    public static void display(Context context, String title, String text, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;

        // On Android 8.0+ a post to a channel that does not exist is not shown, so the channel is
        // registered first.
        createChannel(notificationManager);

        NotificationCompat.Builder nB = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        try {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            // Expanded text is set only past 20 characters; shorter text still gets an empty
            // BigTextStyle and shows as plain content text. A null text throws here, the catch
            // swallows it, and notify still runs with the builder as left.
            if (text.length() > 20) {
                notificationStyle.setBigContentTitle(title);
                notificationStyle.bigText(text);
            }
            // The second setDefaults replaces the first, so only the default lights remain beside
            // the explicit sound URI and the vibration pattern (wait 200 ms, vibrate 100 ms,
            // twice).
            nB.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.push_icon)
                    .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/2131755033"))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setVibrate(new long[]{200, 100, 200, 100})
                    .setContentIntent(pendingIntent)
                    .setStyle(notificationStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = String.valueOf(new Date().getTime());
        // Id is the last five digits of the epoch milliseconds, e.g. a time ending in 12345 gives
        // 12345, so ids run 0 to 99999 and repeat every 100 seconds; a matching id replaces a
        // notification still shown.
        int id = Integer.valueOf(s.substring(s.length() - 5));
        notificationManager.notify(id, nB.build());
    }

    /**
     * Same notification as the four-argument overload but with no tap action, and the channel is
     * created after the builder is configured.
     */
    public static void display(Context context, String title, String description) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        try {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            if (description.length() > 20) {
                notificationStyle.setBigContentTitle(title);
                notificationStyle.bigText(description);
            }
            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.push_icon)
                    .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/2131755033"))
                    .setContentTitle(title)
                    .setContentText(description)
                    .setVibrate(new long[]{200, 100, 200, 100})
                    .setStyle(notificationStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = String.valueOf(new Date().getTime());
        int id = Integer.valueOf(s.substring(s.length() - 5));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Resets the location-prompt flag to false and removes the notification that
     * displayErrorPushNotification posted under id 54321.
     */
    public static void removeLocationDisableNotification(Context context) {
        SharedPrefHelper.setLocationPromptViewed(context, false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(54321);
    }

    /**
     * The fixed id 54321 makes each call replace the previous error notification instead of
     * stacking.
     */
    public static void displayErrorPushNotification(Context context, String title, String description) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        try {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            if (description.length() > 20) {
                notificationStyle.setBigContentTitle(title);
                notificationStyle.bigText(description);
            }
            Intent resultIntent = new Intent(context, MainActivity.class);
            // With request code 0 and no flags, an existing matching PendingIntent for
            // MainActivity is reused as is.
            PendingIntent resultPendingIntent =  PendingIntent.getActivity(context, 0 , resultIntent, 0);

            mBuilder
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.push_icon)
                    .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131755033"))
                    .setContentTitle(title)
                    .setContentText(description)
                    .setVibrate(new long[]{200, 100, 200, 100})
                    .setStyle(notificationStyle)
                    .setContentIntent(resultPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        manager.notify(54321, mBuilder.build());
    }

    /**
     * Runs only on Android 8.0+; registering the same id again does not add a duplicate channel.
     */
    private static void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANEL_NAME,
                            NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
