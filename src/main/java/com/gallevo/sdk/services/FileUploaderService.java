/*
 * Runs a started service that moves itself into the foreground with a notification carried in the
 * start intent, and can stop itself again in the same call. It returns no binder and asks to be
 * restarted on every path.
 */
package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.SdkLogger;

public class FileUploaderService extends Service {

  private static final String TAG = "FileUploaderService";

  @Override
  @Nullable
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  @MainThread
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (intent == null) {
      return START_STICKY;
    }

    final int calledFrom = intent.getIntExtra("calledFrom", -1);
    final int notificationId = intent.getIntExtra("gallevoNotificationId", -1);
    final Notification notification =
        intent.getParcelableExtra("gallevoNotification");
    // Foreground starts only when both the notification extra and a calledFrom value are present;
    // the id falls back to -1 when the extra is missing.
    if (notification != null && calledFrom != -1) {
      SdkLogger.logDebug(
          TAG,
          "startServiceForeground",
          "Making foreground fileUploader service"
      );
      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
      startForeground(notificationId, notification);
      // With calledFrom 2 the service still enters the foreground first and then stops for this
      // startId, so a newer start request keeps it alive.
      if (calledFrom == 2) {
        SdkLogger.logDebug(
            TAG,
            "stopFileUploaderService",
            "Stopping fileUploader service"
        );
        stopSelf(startId);
      }
    }

    return START_STICKY;
  }

  @Override
  @MainThread
  public void onDestroy() {
    SdkLogger.logDebug(TAG, "onDestroy", "FileUploader service destroyed.");
    super.onDestroy();
  }
}
