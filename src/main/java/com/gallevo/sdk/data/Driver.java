/*
 * Holds the identifying ids and two JSON texts for the store's driver. Every string field counts
 * toward the upload size, so a new string field must be added to that sum.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * The driver and installation the data of this store belongs to.
 */
public class Driver extends DataPoint {

    public String applicationId;
    public String installationId;
    public String userId;
    public String groupId;
    /**
     * JSON of the driver attributes.
     */
    public String attributes;
    /**
     * JSON of the device's sensor permissions.
     */
    public String deviceInfo;

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 8 bytes, plus the six strings.
        return 8 + Uploads.length(applicationId, installationId, userId, groupId, attributes,
                deviceInfo);
    }
}
