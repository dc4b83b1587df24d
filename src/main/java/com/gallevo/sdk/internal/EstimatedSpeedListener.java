package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.Locale;

/**
 * Converts each speed estimate into a GPS point and sends it to the data store.
 */
public class EstimatedSpeedListener implements StreamingSpeedEstimator.Listener {
    public final DataStore sink;

    public EstimatedSpeedListener(DataStore sink) {
        this.sink = sink;
    }

    @Override
    public void onSpeedEstimate(LocationState estimate, boolean tripOngoing) {
        GPS gps = LocationUpdateManager.toGps(estimate);

        SdkLogger.logVerbose("LocationUpdateManager", "processEstimatedSpeed", String.format(Locale.US, "ts=%d, lat=%f, lon=%f, rSpeed=%f, smLat=%f, smLon=%f, estSpeed=%f", gps.timestamp, gps.latitude, gps.longitude, gps.rawSpeed, gps.smoothedLatitude, gps.smoothedLongitude, gps.estimatedSpeed));

        // The two checks are independent. While a trip is ongoing with storage enabled, the same
        // point is stored twice, once plain and once typed as "com.gallevo.sdk.GPS".
        if (this.sink.saveGps) {
            this.sink.savePoint(gps);
        }
        if (tripOngoing){
            this.sink.broadcastDataPoint(gps, "com.gallevo.sdk.GPS");
        }
    }
}
