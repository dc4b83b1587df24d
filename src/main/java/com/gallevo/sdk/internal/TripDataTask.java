/*
 * Runs post-trip analysis with speed-limit data for one trip on whatever thread executes it,
 * forwarding the bytes, listener and trip to PostTripAnalyzer.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

public class TripDataTask implements Runnable {
    public final PostTripAnalyzer postTripAnalyzer;
    public final byte[] data;
    public final DataStore listener;
    public final Trip trip;

    public TripDataTask(PostTripAnalyzer postTripAnalyzer,
                        byte[] data,
                        DataStore listener,
                        Trip trip) {
        this.postTripAnalyzer = postTripAnalyzer;
        this.data = data;
        this.listener = listener;
        this.trip = trip;
    }

    @Override
    public void run() {
        // An empty array is turned into null, so the analyzer receives null rather than a
        // zero-length array when no bytes were supplied.
        if(data.length == 0) {
            postTripAnalyzer.analyzeWithSpeedLimitData((byte[])null, listener, trip);
        }
        else {
            postTripAnalyzer.analyzeWithSpeedLimitData(data, listener, trip);
        }
    }
}
