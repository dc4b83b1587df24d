/*
 * Receives each speed estimate, turns it into a GPS point, wraps that as a HighFreqGps and stores
 * it in the sink after logging its values.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;

import java.util.Locale;

public class HighFreqEstimatedSpeedListener implements StreamingSpeedEstimator.Listener {
    public final DataStore sink;

    public HighFreqEstimatedSpeedListener(DataStore sink) {
        this.sink = sink;
    }

    @Override
    public void onSpeedEstimate(LocationState estimate, boolean tripOngoing) {
        GPS gps = LocationUpdateManager.toGps(estimate);
        HighFreqGps highFreqGPS = new HighFreqGps.Builder(gps).build();

        SdkLogger.logVerbose("LocationUpdateManager", "processEstimatedSpeed", String.format(Locale.US, "highFreqGPS: ts=%d, lat=%f, lon=%f, rSpeed=%f, smLat=%f, smLon=%f, estSpeed=%f", highFreqGPS.timestamp, highFreqGPS.latitude, highFreqGPS.longitude, highFreqGPS.rawSpeed, highFreqGPS.smoothedLatitude, highFreqGPS.smoothedLongitude, highFreqGPS.estimatedSpeed));

        // Every estimate is stored: neither tripOngoing nor the sink's saveGps flag is consulted,
        // and nothing is broadcast.
        this.sink.savePoint(highFreqGPS);
    }
}
