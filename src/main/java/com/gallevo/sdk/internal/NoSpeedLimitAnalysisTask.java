/*
 * Runnable that replays a trip through PostTripAnalyzer.replayData with no speed limit data and
 * the speeding flag off, so the replay takes place only when isReplayEnabled holds; otherwise the
 * trip's pgrDistance becomes -1.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

/**
 * Runnable that replays a trip's data without speed limit data.
 */
public class NoSpeedLimitAnalysisTask implements Runnable {

    public final DataStore dataStore;
    public final Trip trip;
    public final PostTripAnalyzer postTripAnalyzer;

    public NoSpeedLimitAnalysisTask(PostTripAnalyzer postTripAnalyzer, DataStore dataStore,
                                    Trip trip) {
        this.postTripAnalyzer = postTripAnalyzer;
        this.dataStore = dataStore;
        this.trip = trip;
    }

    @Override
    public void run() {
        postTripAnalyzer.replayData(dataStore, trip, null, false);
    }
}
