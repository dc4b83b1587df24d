/*
 * Runnable that passes its trip and data store to the post-trip analyzer's speed-limit analysis
 * with null speed-limit bytes, so the analysis happens when the task runs.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

public class TripDispatchTask implements Runnable {

  public final DataStore listener;
  public final Trip trip;
  public final PostTripAnalyzer postTripAnalyzer;

  public TripDispatchTask(
      PostTripAnalyzer postTripAnalyzer,
      DataStore listener,
      Trip trip) {
    this.postTripAnalyzer = postTripAnalyzer;
    this.listener = listener;
    this.trip = trip;
  }

  @Override
  public void run() {
    postTripAnalyzer.analyzeWithSpeedLimitData((byte[]) null, listener, trip);
  }
}
