/*
 * Records one detector or model taking part in a trip, with its id, time and whether it ran in
 * production; the upload size grows with both id strings.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.PeerRole;

/**
 * An event detector or model that took part in a trip.
 */
public class DetectorInfo extends DataPoint {

    public String detectorId;
    public boolean isProd;
    public PeerRole modelEnvironment;
    public String modelId;

    public DetectorInfo() {
    }

    /**
     * modelEnvironment and modelId stay unset here.
     */
    public DetectorInfo(String detectorId, long timestamp, boolean isProd) {
        this.detectorId = detectorId;
        this.timestamp = timestamp;
        this.isProd = isProd;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 16 bytes, plus the two ids.
        return 16 + Uploads.length(detectorId, modelId);
    }
}
