// Stand-in for Google Play services location: how often and how precisely locations are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setInterval(long millis) {
        // Only the interval changes; the library also sets a fastest interval not yet set to a
        // sixth of this, while here it stays 600000.
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /** The Android location provider that serves this priority. */
    static String providerFor(int priority) {
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
                return android.location.LocationManager.GPS_PROVIDER;
            case PRIORITY_NO_POWER:
                return android.location.LocationManager.PASSIVE_PROVIDER;
            default:
                return android.location.LocationManager.NETWORK_PROVIDER;
        }
    }
}
