/*
 * Holds one scheduled future and cancels it under the object lock without interrupting a running
 * task, then clears it so repeated calls do nothing.
 */
package com.gallevo.sdk.internal;

import java.util.concurrent.ScheduledFuture;

public class FutureCanceller {
  public ScheduledFuture<?> future;

  public FutureCanceller(DriveContext driveContext, CoroutineConfig worker) {}

  public synchronized void cancel(int stateName) {
    ScheduledFuture<?> currentFuture = this.future;
    if (currentFuture != null) {
      currentFuture.cancel(false);
      this.future = null;
    }
  }
}
