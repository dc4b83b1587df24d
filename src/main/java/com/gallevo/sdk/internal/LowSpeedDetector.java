/*
 * Feeds GPS fixes into a window tracker and raises a flag when the window's maximum spread is
 * small.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * Flags detection once the spread tracked over the GPS window drops below 200.
 */
public class LowSpeedDetector {
    public final MinuteWindowTracker window;

    public LowSpeedDetector(long minimumWindowDistanceDetectionMillis) {
        this.window = new MinuteWindowTracker(minimumWindowDistanceDetectionMillis,
                10);
    }

    public boolean detected = false;

    public synchronized boolean isDetected() {
        return detected;
    }

    public synchronized void update(GPS gps) {
        window.addGps(gps);
        double max = window.getMaxSpread();
        long lastMaxChange = window.lastSpreadTime;
        // A negative spread never triggers; the flag is only ever set here, so once raised it
        // stays raised for this instance.
        if (max >= 0 && max < 200) {
            detected = true;
        }
    }
}
