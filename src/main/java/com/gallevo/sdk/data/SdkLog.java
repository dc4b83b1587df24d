/*
 * A field-less data point, uploaded at a fixed 8 bytes.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

public class SdkLog extends DataPoint {

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 8 bytes.
        return 8;
    }
}
