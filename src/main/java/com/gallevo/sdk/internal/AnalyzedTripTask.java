/*
 * Runs once trip analysis is complete: it marks the trip ANALYZED, stores that state through the
 * DataStore, and only then asks TripUtil to score the trip with the same context and store.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.data.Trip;

public class AnalyzedTripTask extends PostTripAnalyzer.AnalysisCompletionCallback {
  public final Trip trip;
  public final DataStore callback;
  public final Context context;

  public AnalyzedTripTask(PostTripAnalyzer analyzer, Trip trip, DataStore callback, Context context) {
    super(null);
    this.trip = trip;
    this.callback = callback;
    this.context = context;
  }

  @Override
  public void run() {
    trip.state = Trip.TripState.ANALYZED;
    callback.updateTrip(trip);

    TripUtil.scoreTrip(context, trip, callback);
  }
};
