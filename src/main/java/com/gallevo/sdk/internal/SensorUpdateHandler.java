/*
 * Starts one named HandlerThread when the class loads and exposes a Handler bound to its looper.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;
import android.os.HandlerThread;

public class SensorUpdateHandler {

  public static final Handler sensorUpdateHandler;

  static {
    HandlerThread thread = new HandlerThread("ZDSensorUpdateHandler");
    thread.start();
    sensorUpdateHandler = SdkUtils.newHandler(thread.getLooper());
  }
}
