/*
 * Records a trip's first and last GPS points. Each setter also copies the point's timestamp into
 * its time field, which stays -1 until set.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

public class TripEndpoints {
    public long startTime = -1;
    public long endTime = -1;
    public GPS endLocation;
    public GPS startLocation;

    public TripEndpoints() {
    }

    public void setEndLocation(GPS gps) {
        this.endTime = gps.timestamp;
        this.endLocation = gps;
    }

    public void setStartLocation(GPS gps) {
        this.startTime = gps.timestamp;
        this.startLocation = gps;
    }
}
