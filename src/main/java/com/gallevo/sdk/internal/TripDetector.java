/*
 * Tracks motion segments from a stream of timestamped speeds. A reading above 0.2 starts or
 * extends the active segment, and a slower reading parks it as pending. A fast reading within 15 s
 * of the pending segment's end resumes that segment, while a longer gap starts a new one.
 * getCompletedSegment returns the active or pending segment once it spans more than 3 s.
 */
package com.gallevo.sdk.internal;

public class TripDetector {
    public TripEndpoints activeSegment = null;
    public TripEndpoints pendingSegment = null;

    private final static double SPEED_THRESHOLD = 0.2;
    private final static long FALSE_DATA_GAP = 15 * 1000;
    private final static long MIN_SEGMENT_DURATION = 3000;

    public void update(long timestamp, double speed) {
        if (speed > SPEED_THRESHOLD) {
            if (activeSegment == null && pendingSegment == null) {
                activeSegment = new TripEndpoints();
                activeSegment.startTime = timestamp;
            } else if (activeSegment == null) {
                // Example: the pending segment ended at 100,000 ms. A fast reading at 110,000
                // gives a 10,000 ms gap, so the segment resumes and its end moves to 110,000. A
                // reading at 120,000 instead (a 20,000 ms gap) would start a new segment.
                long timeGap = timestamp - pendingSegment.endTime;
                if (timeGap <= FALSE_DATA_GAP) {
                    activeSegment = pendingSegment;
                } else {
                    activeSegment = new TripEndpoints();
                    activeSegment.startTime = timestamp;
                }
                pendingSegment = null;
            }
            activeSegment.endTime = timestamp;
        } else {
            if (activeSegment != null) {
                pendingSegment = activeSegment;
                activeSegment = null;
            }
        }
    }

    public final boolean isLongEnough(TripEndpoints interval) {
        return interval != null &&
            interval.endTime - interval.startTime > MIN_SEGMENT_DURATION;
    }

    public TripEndpoints getCompletedSegment() {
        if (activeSegment != null && isLongEnough(activeSegment)) {
            return activeSegment;
        }
        if (isLongEnough(pendingSegment)) {
            return pendingSegment;
        }
        return null;
    }
}
