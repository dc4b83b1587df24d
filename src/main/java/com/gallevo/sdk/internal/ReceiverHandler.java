/*
 * When the class first loads, starts a dedicated handler thread and exposes a Handler bound to
 * that thread's looper.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;
import android.os.HandlerThread;

public class ReceiverHandler {

  public static final Handler HANDLER;

  static {
    // Setup the receiver thread.
    HandlerThread handlerThread = new HandlerThread("ZDBaseSetupReceiverHandler");
    handlerThread.start();
    HANDLER = SdkUtils.newHandler(handlerThread.getLooper());
  }
}
