/*
 * Receives speed estimates and turns each one into a GPS point that merges the raw fix with the
 * estimator's outputs. It then hands that point to the no-power location receiver, which checks
 * whether a trip may be starting.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.receiver.NoPowerLocationUpdateReceiver;

import java.util.Locale;

public class NoPowerGpsListener implements StreamingSpeedEstimator.Listener {
    public final NoPowerLocationUpdateReceiver noPowerLocationUpdateReceiver;

    public NoPowerGpsListener(NoPowerLocationUpdateReceiver noPowerLocationUpdateReceiver) {
        this.noPowerLocationUpdateReceiver = noPowerLocationUpdateReceiver;
    }

    @Override public void onSpeedEstimate(LocationState locationState,
                                                    boolean onBus) {
        // The raw fix is rebuilt rather than changed: raw fields are copied, the estimated speed
        // and smoothed coordinates are added, and gps is rebound to the new instance.
        GPS gps = locationState.location;
      GPS.Builder builder = new GPS.Builder();
      builder.timestamp = gps.timestamp;
      builder.altitude = gps.altitude;
      builder.latitude = gps.latitude;
      builder.longitude = gps.longitude;
      builder.course = gps.course;
      builder.horizontalAccuracy = gps.horizontalAccuracy;
      builder.rawSpeed = gps.rawSpeed;
      builder.estimatedSpeed = locationState.estimatedSpeed;
      builder.smoothedLatitude = locationState.smoothedLatitude;
      builder.smoothedLongitude = locationState.smoothedLongitude;
      gps = builder.build();

      SdkLogger.logVerbose(
          LOG_TAG,
          "processEstimatedSpeed",
          String.format(Locale.US,
              "ts=%d, lat=%f, lon=%f, rSpeed=%f, smLat=%f, smLon=%f, estSpeed=%f",
              gps.timestamp, gps.latitude, gps.longitude, gps.rawSpeed,
              gps.smoothedLatitude, gps.smoothedLongitude, gps.estimatedSpeed));

        // Runs after the verbose log, so the logged values are exactly the ones passed to the
        // trip-start check.
        NoPowerLocationUpdateReceiver.checkMaybeTripStart(noPowerLocationUpdateReceiver, gps);
  }

  private static final String LOG_TAG = "NoPowerLocationUpdateReceiver";
}
