/*
 * Runs a started service that moves the SDK into the foreground with a notification built by a
 * provider class named in the start intent, or takes it out of the foreground again.
 * onStartCommand maps the calledFrom extra to an in-drive request, a maybe-in-drive request or a
 * stop, and startForegroundNotification loads the provider by reflection, fetches its container
 * and calls startForeground. The static isForegroundStarted and sNotificationType hold the
 * foreground state between calls, so a stop request can restore the last notification type.
 * Intents that reach the switch end by waking threads waiting on GallevoImpl.stateLock.
 */
package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.internal.AndroidCompat;
import com.gallevo.sdk.internal.MetaDataFlags;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.WakeupAlarmManager;
import com.gallevo.sdk.internal.SdkLogger;

public class TripService extends Service {

  private static final String TAG = "TripService";

  /**
   * Set true just before startForeground is called, and cleared on a stop request and in
   * onDestroy.
   */
  public static boolean isForegroundStarted = false;

  /*
   * Type of the foreground notification currently active (in-drive or maybe-in-drive).
   */
  @VisibleForTesting
  private enum NotificationType {
    MAYBE_IN_DRIVE,
    IN_DRIVE
  }
  /**
   * Last type passed to a successful startForeground; it stays null until the first success and is
   * read by the stop path to choose which notification to restore.
   */
  public static NotificationType sNotificationType;

  @Override
  @Nullable
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  @MainThread
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    SdkLogger.logDebug(TAG, "onStartCommand", "Started Trip Service");
    // Nothing to do without an intent.
    if (intent == null) {
      return START_STICKY;
    }
    // With the foreground service off in the manifest, this service is not meant to start.
    if (!MetaDataFlags.isForegroundEnabled(this)) {
      SdkLogger.logDebug(TAG, "onStartCommand", "Start Trip Service called even"
          + " though it's disabled in manifest");
      return START_STICKY;
    }
    final int calledFrom = intent.getIntExtra("calledFrom", -1);
    final String notificationProviderClassName =
        intent.getStringExtra("notificationProviderClassName");
    // Values 1 and 2 both request the in-drive notification, 4 requests maybe-in-drive and 3
    // stops; any other value, including the -1 default, only wakes the waiters below.
    switch (calledFrom) {
      case 1:
        startForegroundNotification(NotificationType.IN_DRIVE, notificationProviderClassName);
        break;
      case 2:
        startForegroundNotification(NotificationType.IN_DRIVE, notificationProviderClassName);
        break;
      case 4:
        startForegroundNotification(NotificationType.MAYBE_IN_DRIVE,
            notificationProviderClassName);
        break;
      case 3:
        // restore the last foreground notification before stopping.
        if (AndroidCompat.isAtLeastOreo()) {
          startForegroundNotification(
              sNotificationType != null ? sNotificationType : NotificationType.IN_DRIVE,
              notificationProviderClassName
          );
        }
        isForegroundStarted = false;
        // Cancel any pending wakeup alarms.
        WakeupAlarmManager.getInstance().cancelAlarm(this);
        SdkLogger.logDebug(TAG, "stopTripService", "Stopping trip service");
        stopSelf(startId);
        // stopSelf only stops the service if startId is the latest start request, and
        // stopForeground(true) also removes the notification.
        stopForeground(true);
        break;
      default:
        break;
    }
    // wake the threads waiting on the state lock
    synchronized (GallevoImpl.stateLock) {
      GallevoImpl.stateLock.notifyAll();
    }
    return START_STICKY;
  }

  /**
   * Request `GallevoNotificationProvider` obtained from `notificationProviderClassName`
   * to fetch the foreground notification container object that is used to move SDK into
   * foreground.
   *
   * @param notificationType maybe-in-drive ('MAYBE_IN_DRIVE') or in-drive ('IN_DRIVE')
   * @param notificationProviderClassName full name of `GallevoNotificationProvider`
   *                                      class defined by user.
   */
  @MainThread
  public final void startForegroundNotification(@Nullable final NotificationType notificationType,
                                                @Nullable final String notificationProviderClassName) {
    // Checked again here so that direct callers also get a no-op when the foreground service is
    // disabled in the manifest.
    if (!MetaDataFlags.isForegroundEnabled(this)) {
      SdkLogger.logDebug(TAG, "startDefaultServiceForeground", "ignoring startForeground call.");
      return;
    }
    GallevoNotificationContainer container = null;
    String fetchMethodName = null;
    // load the user defined notification provider class using its full name
    GallevoNotificationProvider notificationProvider = null;
    try {
      // The provider is loaded only when both arguments are non-null; a missing class, an abstract
      // class or a class without an accessible no-argument constructor leaves it null.
      if (notificationType != null && notificationProviderClassName != null) {
        final Class<?> notificationProviderClass =
            this.getClass().getClassLoader().loadClass(notificationProviderClassName);
        try {
          notificationProvider =
              (GallevoNotificationProvider) notificationProviderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
          // provider stays null
        }
      }
    } catch (ClassNotFoundException exception) {
      // provider stays null
    }
    // A maybe-in-drive request below Oreo fetches nothing and leaves fetchMethodName null, so no
    // error is logged for it.
    if (notificationType != null) {
      if (notificationProvider == null) {
        SdkLogger.logError(TAG, "getNotificationContainer",
            "Unable to instantiate GallevoNotificationProvider class");
      } else if (notificationType == NotificationType.MAYBE_IN_DRIVE &&
          AndroidCompat.isAtLeastOreo()) {
        fetchMethodName = "getMaybeInDriveNotificationContainer";
        container = notificationProvider.getMaybeInDriveNotificationContainer(this);
      } else if (notificationType == NotificationType.IN_DRIVE) {
        fetchMethodName = "getInDriveNotificationContainer";
        container = notificationProvider.getInDriveNotificationContainer(this);
      }
      if (fetchMethodName != null && container == null) {
        SdkLogger.logError(TAG, "getNotificationContainer",
            "Sdk cannot move into foreground. GallevoNotificationProvider.%s"
            + " call returns null.",
            fetchMethodName);
      }
    }

    // A container whose notification is null is handled the same as no container.
    if (container != null && container.getNotification() != null) {
      sNotificationType = notificationType;
      final int notificationId = container.getId();
      final Notification notification = container.getNotification();
      isForegroundStarted = true;
      SdkLogger.logDebug(
          TAG,
          "startServiceForeground",
          "Making foreground service"
      );
      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
      startForeground(notificationId, notification);
    } else {
      // No usable notification for a non maybe-in-drive request: fail loudly.
      if (!AndroidCompat.isAtLeastOreo() && notificationType != NotificationType.MAYBE_IN_DRIVE) {
        switch (notificationType) {
          case MAYBE_IN_DRIVE:
            fetchMethodName = "getMaybeInDriveNotificationContainer";
            break;
          case IN_DRIVE:
            fetchMethodName = "getInDriveNotificationContainer";
            break;
          default:
            throw new IllegalStateException("Unknown notification type requested "
                + notificationType);
        }
        throw new IllegalStateException(
            String.format("%s returned null. Can't create foreground notification.",
                fetchMethodName));
      }
    }
  }

  @MainThread
  @Override
  public void onDestroy() {
    // Cleared here so that a destroyed service no longer reports itself as foreground.
    isForegroundStarted = false;
    SdkLogger.logDebug(TAG, "onDestroy", "Trip Service destroyed.");
    super.onDestroy();
  }
}
