/*
 * Routes messages whose what is 1 to SdkLocalBroadcastManager.executePendingFor for its manager,
 * and passes any other message to the default Handler handling.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers a SdkLocalBroadcastManager's pending broadcasts on its looper.
 */
public class BroadcastHandler extends Handler {
  public final SdkLocalBroadcastManager manager;

  public BroadcastHandler(SdkLocalBroadcastManager manager, Looper looper) {
    // Messages are handled on this looper's thread.
    super(looper);
    this.manager = manager;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 1) {
      SdkLocalBroadcastManager.executePendingFor(manager);
    } else {
      super.handleMessage(msg);
    }
  }
}
