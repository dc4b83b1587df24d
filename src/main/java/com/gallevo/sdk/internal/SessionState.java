package com.gallevo.sdk.internal;

/**
 * Session specific state.
 */
public class SessionState {
    public TripValidDetector tripState;
    public boolean started;
    public boolean paused;
    public boolean isValid = true;
    public LowSpeedDetector tracker;

    /**
     * Starts a fresh trip summary and tracker at millis and marks the session valid again; paused
     * is left untouched.
     */
    public void start(long millis) {
        tripState = new TripValidDetector();
        tripState.reset();
        tripState.startTime = millis;
        tracker = new LowSpeedDetector(millis);
        started = true;
        isValid = true;
    }
}
