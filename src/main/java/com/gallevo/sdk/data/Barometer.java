/*
 * A pressure reading in hPa, stored and uploaded as a fixed-size 16-byte data point.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

public class Barometer extends DataPoint {

    /**
     * Air pressure in hPa.
     */
    public double pressure;

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 16 bytes.
        return 16;
    }
}
