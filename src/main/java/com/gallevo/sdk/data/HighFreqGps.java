/*
 * Wraps a GPS fix as a separate type by copying it. The builder keeps the source fix and copies it
 * again at each build().
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPointBuilder;

/**
 * A GPS fix kept at the full location rate, in its own table.
 */
public class HighFreqGps extends GPS {

    public HighFreqGps() {
    }

    public HighFreqGps(GPS gps) {
        super(gps);
    }

    public static class Builder extends DataPointBuilder<HighFreqGps> {
        public final GPS gps;

        public Builder(GPS gps) {
            this.gps = gps;
        }

        @Override
        public HighFreqGps build() {
            return new HighFreqGps(gps);
        }
    }
}
