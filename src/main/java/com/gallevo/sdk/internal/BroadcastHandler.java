package com.gallevo.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers a LocalBroadcastManager2's pending broadcasts on its looper.
 */
public class BroadcastHandler extends Handler {
  public final LocalBroadcastManager2 manager;

  public BroadcastHandler(LocalBroadcastManager2 manager, Looper looper) {
    super(looper);
    this.manager = manager;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 1) {
      LocalBroadcastManager2.executePendingFor(manager);
    } else {
      super.handleMessage(msg);
    }
  }
}
