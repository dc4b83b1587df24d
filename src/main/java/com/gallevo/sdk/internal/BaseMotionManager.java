/*
 * Shared base for sensor-driven managers. It looks up the sensor service and a shared Handler,
 * then registers this object as the listener for a sensor type. A started flag guards start and
 * stop so that subclass onStart and onStop each run once per transition.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public abstract class BaseMotionManager implements SensorEventListener {

  /**
   * One million; SensorManager sampling periods are given in microseconds.
   */
  public final static int MICROSECONDS_PER_SECOND =
    (int) Math.pow(10, 6);

  public SensorManager sensorManager;
  public Context context;
  public Handler handler;
  public boolean started;

  public BaseMotionManager(Context context) {
    this.context = context.getApplicationContext();
    this.sensorManager = (SensorManager)
        context.getSystemService(Context.SENSOR_SERVICE);
    // Sensor callbacks arrive on this shared handler's thread rather than on the thread that
    // registered.
    this.handler = SensorUpdateHandler.sensorUpdateHandler;
  }

  public synchronized boolean registerSensor(int sensorType, int samplingPeriod) {
    Sensor sensor =
        sensorManager.getDefaultSensor(sensorType);
    return sensorManager.registerListener(this, sensor,
      samplingPeriod, this.handler);
  }

  public synchronized boolean isStarted() {
    return started;
  }

  public synchronized void unregisterSensor() {
    // Removes this listener from every sensor it was registered for, not just one.
    sensorManager.unregisterListener(this);
  }

  public abstract void onStart();
  public abstract void onStop();

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  public void start() {
    // Repeated start calls do nothing, and the flag is set only after onStart returns.
    if (isStarted()) return;

    onStart();

    started = true;
    SdkLogger.logDebug("BaseMotionManager", "start",
                       getClass() + ":Started motion updates");
  }

  public void stop() {
    if (!isStarted()) return;

    onStop();
    started = false;
  }

  public boolean containsNaN(float[] array) {
    for (float value : array) {
      if (Float.isNaN(value)) {
        return true;
      }
    }
    return false;
  }
}
