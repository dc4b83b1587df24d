package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * A GPS fix (plain or high-frequency) handed to the native trip processor.
 */
public class GpsBatch {
  public final GPS gps;

  public GpsBatch(GPS gps) {
    this.gps = gps;
  }
}
