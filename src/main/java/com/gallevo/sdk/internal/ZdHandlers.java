/*
 * Starts one background HandlerThread when the class loads and builds two handlers on its looper,
 * one plain and one from SdkUtils.newHandler. post and postDelayed both hand work to
 * SdkUtils.postDelayedWithDriver with the callback handler.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

public class ZdHandlers {
  public final static Handler workerHandler;
  public final static Handler callbackHandler;

  static {
    HandlerThread thread = new HandlerThread("ZdHandler");
    thread.start();
    workerHandler = new Handler(thread.getLooper());
    callbackHandler = SdkUtils.newHandler(thread.getLooper());
  }

  /**
   * Same as postDelayed with a delay of zero.
   */
  public static void post(@NonNull Context context, @NonNull Runnable runnable) {
    SdkUtils.postDelayedWithDriver(context, runnable, 0, callbackHandler);
  }

  public static Looper getLooper() {
    return workerHandler.getLooper();
  }

  public static void postDelayed(
      @NonNull Context context, @NonNull Runnable runnable, long delayInMillis) {
    SdkUtils.postDelayedWithDriver(context, runnable, delayInMillis, callbackHandler);
  }
}
