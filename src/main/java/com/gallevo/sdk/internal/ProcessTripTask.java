/*
 * Runs the post-trip steps in order: for Drive trips it first sets the detector model to "Unknown"
 * at the trip timestamp. It then analyzes the trip with no speed-limit data and finally finishes
 * the analysis.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

public class ProcessTripTask extends PostTripAnalyzer.AnalysisCompletionCallback {
  public final PostTripAnalyzer analyzer;
  public final Trip trip;
  public final DataStore callback;

  public ProcessTripTask(PostTripAnalyzer analyzer, Trip trip, DataStore callback) {
    super(null);
    this.analyzer = analyzer;
    this.trip = trip;
    this.callback = callback;
  }

  @Override
  public void run() {
    if (trip.tripTypeV2 == TripType.Drive) {
      analyzer.setDetectorModel(callback, trip.timestamp, "Unknown");
    }

    analyzer.analyzeWithSpeedLimitData((byte[]) null, callback, trip);

    analyzer.finishAnalysis(callback, trip);
  }
}
