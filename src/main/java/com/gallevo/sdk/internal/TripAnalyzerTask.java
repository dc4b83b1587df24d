/*
 * Background runnable that runs post-trip analysis on every not-yet-analyzed trip since the last
 * uploaded trip summary. run captures device state and the fetchers. analyzeTrips then handles one
 * trip at a time under PostTripAnalyzer.LOCK, waiting for each analysis to signal completion
 * before moving on. It stops on cancellation, on interruption or at the first failed trip.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.data.Trip;

import java.util.List;

import kotlinx.coroutines.Job;

public class TripAnalyzerTask implements Runnable {

  private static final String TAG = "TripAnalyzerTask";

  /**
   * Static switch; when it is true, run returns without doing any work.
   */
  public static boolean disabled = false;

  public Context context;
  public DataStore dataStore;
  public Job job;

  public TripAnalyzerTask(Context context, DataStore dataStore, Job job) {
    this.context = context;
    this.dataStore = dataStore;
    this.job = job;
  }

  public void analyzeTrips(DeviceState deviceState,
                    DvpPredictionFetcher dvpPredictionFetcher,
                    SpeedLimitFetcher speedLimitFetcher) {
    // The window starts at the TripSummary upload watermark, so only trips from there up to now
    // are considered.
    long lastUploadedTripSummary =
        dataStore.getClientSnapshot().getUploadWatermark(DataType.TripSummary);
    long now = TimeProvider.getTimestamp();
    List<Trip> tripsToAnalyze =
        dataStore.getTrips(lastUploadedTripSummary, now, -1);
    for (Trip trip : tripsToAnalyze) {
      // Job cancellation is checked before each trip.
      if (this.job.isCancelled()) {
        return;
      }

      if (trip.state != Trip.TripState.ANALYZED) {
        PostTripAnalyzer postTripAnalyzer = new PostTripAnalyzer();
        boolean succeeded;
        synchronized (PostTripAnalyzer.LOCK) {
          succeeded =
              postTripAnalyzer.analyzeTrip(
                  context, dataStore, trip, deviceState.networkConnected,
                  dvpPredictionFetcher, speedLimitFetcher, this.job);

          if (!succeeded) {
            SdkLogger.logDebug(TAG, "analyzeTrips",
                               "Post trip analysis failed for trip: %d",
                               trip.timestamp);
            // Stopping at the first failure keeps later trips from being analyzed ahead of an
            // earlier one.
            break;
          }

          SdkLogger.logDebug(TAG, "analyzeTrips",
                             "Post trip analysis succeeded for trip: %d",
                             trip.timestamp);

          // Wait until the analysis of this trip signals completion.
          try {
            // wait releases LOCK while blocked, so the completion signal can take the lock and
            // notify. An interrupt ends the whole pass.
            PostTripAnalyzer.LOCK.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }
  }

  @Override
  public void run() {
    if (disabled) {
      return;
    }

    SharedPreferenceStore sharedPreferenceStore =
        SharedPreferenceStore.getInstance(context);
    SdkConfig config = sharedPreferenceStore.getSdkConfig();
    DeviceState state = DeviceState.capture(context, config.upload);
    DvpPredictionFetcher dvpPredictionFetcher = new DvpPredictionFetcher();
    SpeedLimitFetcher speedLimitFetcher = new SpeedLimitFetcher();
    analyzeTrips(state, dvpPredictionFetcher, speedLimitFetcher);
  }
}
