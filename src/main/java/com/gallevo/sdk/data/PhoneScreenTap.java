/*
 * Records a screen touch with its time, the display rotation at that moment, and whether
 * coordinates came with it. The coordinates themselves are never stored, only the flag, and the
 * point uploads at a fixed 16 bytes.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A touch on the screen while the SDK overlay is shown.
 */
public class PhoneScreenTap extends DataPoint {

    /**
     * The display rotation, a Surface.ROTATION_* value.
     */
    public int rotation;
    /**
     * False when the touch came without coordinates.
     */
    public boolean hasCoordinates;

    public PhoneScreenTap() {
    }

    public PhoneScreenTap(long timestamp, int rotation, boolean hasCoordinates) {
        this.timestamp = timestamp;
        this.rotation = rotation;
        this.hasCoordinates = hasCoordinates;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 16 bytes.
        return 16;
    }
}
