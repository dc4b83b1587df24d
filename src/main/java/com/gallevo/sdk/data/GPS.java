/*
 * Holds one location fix and offers two ways to make more. The copy constructor copies every
 * field, with the base data point copied through super. GPS.Builder's public fields and chained
 * setters for the smoothed and estimated values are gathered by build() into a fresh GPS.
 * HighFreqGps reuses the copy constructor to carry a fix into its own type.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataPointBuilder;

/**
 * One location fix: the raw position and speed, and the smoothed position and estimated speed.
 * Speeds are in m/s, altitude and accuracy in whole metres, course in whole degrees.
 */
public class GPS extends DataPoint {

    public double latitude;
    public double longitude;
    public int altitude;
    public int course;
    public int horizontalAccuracy;
    public double rawSpeed;
    public double estimatedSpeed;
    public double smoothedLatitude;
    public double smoothedLongitude;

    public GPS() {
    }

    public GPS(GPS gps) {
        // super(gps) copies the inherited data point state. Each field added to this class must
        // also be copied below, or copies will carry its default.
        super(gps);
        this.latitude = gps.latitude;
        this.longitude = gps.longitude;
        this.altitude = gps.altitude;
        this.course = gps.course;
        this.horizontalAccuracy = gps.horizontalAccuracy;
        this.rawSpeed = gps.rawSpeed;
        this.estimatedSpeed = gps.estimatedSpeed;
        this.smoothedLatitude = gps.smoothedLatitude;
        this.smoothedLongitude = gps.smoothedLongitude;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 68 bytes.
        return 68;
    }

    public static class Builder extends DataPointBuilder<GPS> {
        /**
         * The raw fields have no setters and are written directly; any left unset reach build() as
         * 0.
         */
        public long timestamp;
        public double latitude;
        public double longitude;
        public int altitude;
        public int course;
        public int horizontalAccuracy;
        public double rawSpeed;
        public double estimatedSpeed;
        public double smoothedLatitude;
        public double smoothedLongitude;

        public Builder estimatedSpeed(double estimatedSpeed) {
            this.estimatedSpeed = estimatedSpeed;
            return this;
        }

        public Builder smoothedLatitude(double smoothedLatitude) {
            this.smoothedLatitude = smoothedLatitude;
            return this;
        }

        public Builder smoothedLongitude(double smoothedLongitude) {
            this.smoothedLongitude = smoothedLongitude;
            return this;
        }

        @Override
        public GPS build() {
            // The timestamp is set on the new object from the builder's own field, not through a
            // constructor as in the copy constructor.
            GPS gps = new GPS();
            gps.timestamp = timestamp;
            gps.latitude = latitude;
            gps.longitude = longitude;
            gps.altitude = altitude;
            gps.course = course;
            gps.horizontalAccuracy = horizontalAccuracy;
            gps.rawSpeed = rawSpeed;
            gps.estimatedSpeed = estimatedSpeed;
            gps.smoothedLatitude = smoothedLatitude;
            gps.smoothedLongitude = smoothedLongitude;
            return gps;
        }
    }
}
