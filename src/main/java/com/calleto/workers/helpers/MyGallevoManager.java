/*
 * Starts and stops Gallevo drive tracking for the signed-in driver. Starting needs a stored driver
 * id. If the SDK is already set up, the existing setup is reused and detection is switched to
 * AUTO_ON. Otherwise Gallevo.setup runs with AUTO_ON and registers the receiver and
 * notification-provider classes. A setup failure either schedules a delayed retry or reports
 * through notifySetupError and a local "gallevo_failure" broadcast, while success sends
 * "gallevo_success". All calls share a static retry counter. Stopping either tears down the setup
 * or turns detection off, and in both cases clears the enabled preference.
 */
package com.calleto.workers.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.calleto.workers.MainActivity;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.models.SherpaLog;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallevo manager
 */
public class MyGallevoManager {

    /**
     * Trace: the counter goes 0, 1, … 10 across attempts. Failures at counts 0 to 9 each schedule
     * a retry, and a failure at count 10 reports an error. That gives 11 setup attempts and 10
     * waits of 120 s, about 20 minutes before giving up.
     */
    private static final Integer maxGallevoRestartTries = 10;
    /**
     * This counter is shared by all callers. It resets to 0 on any success and is incremented by
     * the timer task just before each retry.
     */
    private static Integer gallevoRestartTries = 0;

    /**
     * synchronized serializes start and stop on the class lock. The setup callback and the retry
     * timer run later, outside that lock.
     */
    public static synchronized void startGallevoTracking(final Context context, final boolean retry) {
        // A driver id that renders as "0" is treated as having no id. In that case the method only
        // shows a toast and returns.
        String jwtToken = SharedPrefHelper.getZendriverId(context).toString();
        String gallevoKey = context.getResources().getString(R.string.gallevo_key);
        if (jwtToken.equals("0")) {
            // A Toast must be shown on the main thread. Posting to the main looper keeps this path
            // working when called from the retry timer's thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Something is wrong. Try logout and login again.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // The SDK and the retry path hold only the application context, so a delayed retry does
        // not keep an Activity alive.
        final Context mAppContext = context.getApplicationContext();

        // When the SDK is already set up, AUTO_ON is applied only if Gallevo is enabled in
        // preferences. The start log and the success broadcasts are sent either way.
        if (Gallevo.isSDKSetup(mAppContext)) {
            if (SharedPrefHelper.getGallevoEnabled(context)) {
                Gallevo.setGallevoDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_ON, null);
            }
            SherpaLog.create(SherpaLog.EVENT_START_GALLEVO);
            gallevoRestartTries = 0;
            // This system-wide AUTO_ON broadcast is sent only on the already-set-up path, not
            // after a fresh setup succeeds.
            mAppContext.sendBroadcast(new Intent("com.calleto.workers.GALLEVO_MODE_AUTO_ON"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("gallevo_success"));
        } else {

            Gallevo.setup(mAppContext, new GallevoConfiguration(gallevoKey, jwtToken, GallevoDriveDetectionMode.AUTO_ON),
                    MyGallevoBroadcastReceiver.class, MyGallevoNotificationProvider.class,
                    new GallevoOperationCallback() {
                        @Override
                        public void onCompletion(GallevoOperationResult result) {
                            if (result.isSuccess()) {
                                SherpaLog.create(SherpaLog.EVENT_START_GALLEVO);
                                gallevoRestartTries = 0;
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("gallevo_success"));
                            } else {
                                // Without retry, a single failure immediately reports the error
                                // and broadcasts failure.
                                if (retry) {
                                    if (gallevoRestartTries < maxGallevoRestartTries) {
                                        // Each retry creates its own Timer, whose thread runs the
                                        // task once after the delay.
                                        Timer timer = new Timer();
                                        TimerTask doAsyncTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                gallevoRestartTries += 1;
                                                // The retry re-enters the full start method, so it
                                                // checks the driver id and isSDKSetup again before
                                                // any new setup.
                                                startGallevoTracking(mAppContext, retry);
                                            }
                                        };
                                        // retry after 120 seconds
                                        timer.schedule(doAsyncTask, 120000);
                                    } else {
                                        notifySetupError(mAppContext);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("gallevo_failure"));
                                    }
                                } else {
                                    notifySetupError(mAppContext);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("gallevo_failure"));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stop GalleVo tracking.
     * @param context
     */
    public static synchronized void stopGallevoTracking(final Context context, Boolean teardown) {
        // Teardown removes the SDK setup, so the next start goes through Gallevo.setup again.
        // Otherwise only detection is switched off. Either way the preference is cleared and the
        // stop is logged. A null teardown throws on unboxing.
        if (teardown) {
            // Teardown removes the SDK setup, and the null callback means the result is not
            // observed.
            Gallevo.teardown(context, null);
        } else {
            Gallevo.setGallevoDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_OFF, null);
        }
        SharedPrefHelper.setGallevoEnabled(context, false);
        SherpaLog.create(SherpaLog.EVENT_STOP_GALLEVO);
    }

    public static void notifySetupError(final Context context) {
        final Context mAppContext = context.getApplicationContext();
        final Resources res = mAppContext.getResources();
        // In the foreground the error shows as a short toast. In the background it becomes a
        // notification that opens MainActivity.
        if (SherpaApplication.isAppInForeground(mAppContext)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, res.getString(R.string.gallevo_start_message), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent contentIntent = new Intent(mAppContext, MainActivity.class);
            // Request code 0 with FLAG_ONE_SHOT, so the notification's intent can be used only
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT);
            String title = res.getString(R.string.no_driver_id_title);
            String message = res.getString(R.string.gallevo_start_message);
            Push.display(mAppContext, title, message, pendingIntent);
        }

    }
}
