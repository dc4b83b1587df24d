/*
 * Dispatches messages on the given Looper only when arg1 matches the current driver id's hash, and
 * always calls execute on a ScheduledTask callback.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DetectionHandler extends Handler {

  public DetectionHandler(Looper looper) {
    super(looper);
  }

  @Override
  public void dispatchMessage(Message msg) {
    String driverId = SdkUtils.getDriverId();
    // A null driver id blocks normal dispatch entirely, and senders must put the id's
    // String.hashCode into arg1.
    if (driverId != null && msg.arg1 == driverId.hashCode()) {
      super.dispatchMessage(msg);
    }
    Runnable runnable = msg.getCallback();
    if (runnable instanceof ScheduledTask) {
      ((ScheduledTask) runnable).execute();
    }
  }
}
