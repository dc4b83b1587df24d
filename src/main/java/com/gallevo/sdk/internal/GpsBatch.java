package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CGps;
import com.gallevo.sdk.data.GPS;

/**
 * A GPS fix (plain or high-frequency) as the native trip processor takes it: a native GPS point
 * that carries the fix it was made from.
 */
public class GpsBatch extends CGps {
  public final GPS gps;

  public GpsBatch(GPS gps) {
    super();
    this.gps = gps;
  }
}
