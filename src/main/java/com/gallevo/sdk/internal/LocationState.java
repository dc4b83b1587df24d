/*
 * Mutable holder of a speed and smoothed position estimate, starting at out-of-range values -1 and
 * -200.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

public class LocationState {
  public double estimatedSpeed = -1.0;
  public double smoothedLatitude = -200.0;
  public double smoothedLongitude = -200.0;
  public long timestamp;
  public GPS location;
}
