/*
 * Holds three independent TripDetector instances and an activeTrip slot, and intersects three
 * segments into the span they all share.
 */
package com.gallevo.sdk.internal;

public class TripMerger {

    public TripDetector detectorOne;
    public TripDetector detectorTwo;
    public TripDetector detectorThree;

    public TripEndpoints activeTrip;

    public TripMerger() {
        detectorOne = new TripDetector();
        detectorTwo = new TripDetector();
        detectorThree = new TripDetector();
    }

    public final TripEndpoints intersect(
        TripEndpoints intervalOne,
        TripEndpoints intervalTwo,
        TripEndpoints intervalThree) {
        // Returns null if any input is null or if the latest start falls after the earliest end.
        // Example: [0,10], [2,12] and [5,20] give [5,10], and segments that only touch yield a
        // zero-length result.
        if (intervalOne == null || intervalTwo == null || intervalThree == null) {
            return null;
        }

        long startTime = Math.max(
            Math.max(intervalOne.startTime, intervalTwo.startTime),
            intervalThree.startTime);
        long endTime = Math.min(
            Math.min(intervalOne.endTime, intervalTwo.endTime),
            intervalThree.endTime);

        TripEndpoints intersection = new TripEndpoints();
        intersection.startTime = startTime;
        intersection.endTime = endTime;

        if (intersection.startTime > intersection.endTime) {
            return null;
        }

        return intersection;
    }

}
