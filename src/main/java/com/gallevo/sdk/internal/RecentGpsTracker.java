package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.List;

public class RecentGpsTracker extends MinuteWindowTracker {

    private static final int RECENT_HIGH_SPEED_WINDOW_SECONDS = 300;

    private static final double RECENT_SPEED_THRESHOLD = 500;

    public GpsWindow<GPS> recentPoints;

    /**
     * Creates a new tracker.
     *
     * @param startTime  start timestamp.
     */
    public RecentGpsTracker(long startTime) {
        super(startTime, 5);
        this.recentPoints = new GpsWindow<GPS>(RECENT_HIGH_SPEED_WINDOW_SECONDS,
                GPS.class);
    }

    public List<GPS> getRecentPoints() {
        return this.recentPoints.getPoints();
    }

    public boolean isHighSpeed() {
        // Strictly greater: a maxSpread of exactly 500 is not high speed.
        return maxSpread > RECENT_SPEED_THRESHOLD;
    }

    @Override
    public synchronized void addGps(GPS gps) {
        // The point enters the sliding window before the superclass sees it.
        recentPoints.add(gps);
        super.addGps(gps);
    }
}
