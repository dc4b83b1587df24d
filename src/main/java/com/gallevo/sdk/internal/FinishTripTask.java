/*
 * Runs at the end of analysis by handing its trip and DataStore to the analyzer's finishAnalysis,
 * with no analysis step of its own beforehand.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

public class FinishTripTask extends PostTripAnalyzer.AnalysisCompletionCallback {
  public final PostTripAnalyzer analyzer;
  public final DataStore callback;
  public final Trip trip;

  public FinishTripTask(PostTripAnalyzer analyzer, DataStore callback, Trip trip) {
    super(null);
    this.analyzer = analyzer;
    this.callback = callback;
    this.trip = trip;
  }

  @Override
  public void run() {
    analyzer.finishAnalysis(callback, trip);
  }
}
