package com.gallevo.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.SdkLogger;

/**
 * Started service whose only job is to wake threads blocked on GallevoImpl.setupLock; it returns
 * no binder.
 */
public class GallevoService extends Service {

  private final static String TAG = "GallevoService";

  @Override
  @MainThread
  public int onStartCommand(@Nullable final Intent intent, final int flags, final int startId) {
    SdkLogger.logDebug(TAG, "onStartCommand", "Gallevo Service started.");
    // A null intent, as on a sticky restart, counts as calledFrom 1 and wakes waiters. A missing
    // extra gives -1 and wakes no one.
    int calledFrom = 1;
    if (intent != null) {
      calledFrom = intent.getIntExtra("calledFrom", -1);
    }
    if (calledFrom == 1) {
      notifyWaiters();
    }
    return START_STICKY;
  }

  @Override
  @MainThread
  public void onDestroy() {
    SdkLogger.logDebug(TAG, "onDestroy", "Gallevo Service destroyed.");
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Wake up and notify all the threads waiting on the setup lock.
   */
  @MainThread
  public final void notifyWaiters() {
    synchronized (GallevoImpl.setupLock) {
      GallevoImpl.setupLock.notifyAll();
    }
  }

}
