/*
 * Copies a fix's timestamp, position, speed, course and accuracy into CGps.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CGps;
import com.gallevo.sdk.data.GPS;

/**
 * A GPS fix, or a high-frequency one, in the form the trip processor takes. The speed is the
 * sensor's, or the estimated one when the fix has none.
 */
public class GpsBatch extends CGps {
  public GpsBatch(GPS gps) {
    // Zero counts as no speed: a rawSpeed of 0 with an estimatedSpeed of 4.5 passes 4.5.
    super(gps.timestamp, gps.latitude, gps.longitude,
        gps.rawSpeed > 0 ? gps.rawSpeed : gps.estimatedSpeed, gps.course, gps.horizontalAccuracy);
  }
}
