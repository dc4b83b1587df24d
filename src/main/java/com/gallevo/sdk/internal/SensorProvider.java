/*
 * Gives callers one replaceable factory for creating the location, activity and motion managers.
 * Every manager comes from SensorProvider.provider, whose default builds the concrete classes
 * directly. The motion manager gets a DataStoreMotionListener over the given store and the
 * accelerometer frequency read from SensorConfig when it is created. The two location methods
 * differ only in which LocationUpdateManager factory method they call.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

/**
 * Holds the SensorFactory instance used to create sensors.
 */
public class SensorProvider {

  /**
   * Public and non-final, so assigning another factory changes what later create calls return;
   * managers already created are unaffected.
   */
  public static SensorFactory provider = new DefaultSensorFactory();

  // Default implementation of SensorFactory using APIs exposed in library
  private static class DefaultSensorFactory extends SensorFactory {
    @Override
    public NoPowerLocationUpdateManager createNoPowerLocationUpdateManager(Context context) {
      return new NoPowerLocationUpdateManager(context);
    }

    @Override
    public UserActivityManager createUserActivityManager(Context context) {
      return new UserActivityManager(context);
    }

    @Override
    public RawMotionManager createRawMotionManager(
        Context context, RawMotionManager.MotionListener motionListener) {
      return new RawMotionManager(context, motionListener);
    }

    @Override
    public MotionManager createMotionManager(Context context, DataStore store) {
      // SensorConfig.accelerometerFrequency is read on each call, so a change to it affects only
      // managers created afterwards.
      return new MotionManager(
          context, new DataStoreMotionListener(store), SensorConfig.accelerometerFrequency);
    }

    @Override
    public LocationUpdateManager createLocationSensor(
        Context context, DataStore store, LocationRequest locationRequest) {
      return LocationUpdateManager.create(context, store, locationRequest);
    }

    @Override
    public LocationUpdateManager createTrackedLocationSensor(
        Context context, DataStore store, LocationRequest locationRequest) {
      return LocationUpdateManager.createAlternate(context, store, locationRequest);
    }
  }

  // Creates the sensor managers; replaceable through provider.
  public static abstract class SensorFactory {
    public abstract NoPowerLocationUpdateManager createNoPowerLocationUpdateManager(Context context);
    public abstract UserActivityManager createUserActivityManager(Context context);
    public abstract RawMotionManager createRawMotionManager(
        Context context, RawMotionManager.MotionListener motionListener);
    public abstract MotionManager createMotionManager(Context context, DataStore store);
    public abstract LocationUpdateManager createLocationSensor(
        Context context, DataStore store, LocationRequest locationRequest);
    public abstract LocationUpdateManager createTrackedLocationSensor(
        Context context, DataStore store, LocationRequest locationRequest);
  }
}
