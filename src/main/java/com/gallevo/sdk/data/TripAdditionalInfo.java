/*
 * Carries one JSON text of trip features. Its upload size is 8 bytes plus that text, whatever the
 * text holds.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Extra data of the trip starting at timestamp.
 */
public class TripAdditionalInfo extends DataPoint {

    /**
     * JSON of the trip features for the DVP prediction.
     */
    public String tripFeaturesForDvp;

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 8 bytes, plus the features.
        return 8 + Uploads.length(tripFeaturesForDvp);
    }
}
