package com.gallevo.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.MainThread;

import com.gallevo.sdk.receiver.WakeupReceiver;

/**
 * Manages the alarm that fires {@link WakeupReceiver}.
 */
public class WakeupAlarmManager {

  public static WakeupAlarmManager INSTANCE;

  public final Object mutex = new Object();

  @MainThread
  public WakeupAlarmManager() {
  }

  @MainThread
  public static WakeupAlarmManager getInstance() {
    // Creates the instance lazily on first call.
    if (INSTANCE == null) {
      INSTANCE = new WakeupAlarmManager();
    }
    return INSTANCE;
  }

  @MainThread
  public void cancelAlarm(Context context) {
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    final Intent receiverIntent = new Intent(context, WakeupReceiver.class);
    synchronized (mutex) {
      SdkLogger.logDebug("WakeupAlarmManager", "unsetAlarm", "Stopping alarm");
      // The context, request code 0 and intent match the ones setAlarm uses, so this pending
      // intent cancels that alarm.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
      alarmManager.cancel(pendingIntent);
    }
  }

  public void setAlarm(Context context) {
    // Make sure we are initialized
    GallevoImpl gallevo = GallevoImpl.getInstance(context);
    if (gallevo == null) {
      return;
    }

    // See if we have a trip manager
    final TripManager tripManager = gallevo.getTripManager();
    final boolean isWaitingForAccelerometer = tripManager != null;

    // From Oreo on, the alarm is only kept while a trip manager is present.
    if (AndroidCompat.isAtLeastOreo() && !isWaitingForAccelerometer) {
      cancelAlarm(context);
      return;
    }

    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    final Intent receiverIntent = new Intent(context, WakeupReceiver.class);

    // A shorter timeout is used while a trip manager is present.
    final long alarmTimeout = isWaitingForAccelerometer
        ? 5 * 60 * 1000 // 5 mins
        : 15 * 60 * 1000; // 15 mins

    // The shared mutex keeps a cancel and a set from interleaving.
    synchronized (mutex) {
      final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
      // Any earlier alarm is cancelled first, so at most one alarm is pending.
      alarmManager.cancel(pendingIntent);

      // Elapsed realtime keeps counting while the device sleeps, and the wakeup type wakes the
      // device. With a trip manager present, the alarm fires 300000 ms from now.
      alarmManager.set(
          AlarmManager.ELAPSED_REALTIME_WAKEUP,
          SystemClock.elapsedRealtime() + alarmTimeout,
          pendingIntent);

      SdkLogger.logDebug(
          "WakeupAlarmManager", "setAlarm",
          "Setting alarm for " + alarmTimeout);
    }
  }
}
