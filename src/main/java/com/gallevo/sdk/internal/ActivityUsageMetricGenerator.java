/*
 * Counts the recognized-activity samples stored over the last day and splits them into samples
 * inside trips and samples outside them, returned as JSON. collectMetrics first asks the data
 * store for every sample in the window, then asks again for each trip between that trip's start
 * and end. The out-of-trip figure is the window total minus the summed in-trip counts. getJobTags
 * and getMetricSource return the fixed tag list and resource type that tie this generator to its
 * base class.
 */
package com.gallevo.sdk.internal;

import android.app.AlarmManager;
import android.content.Intent;

import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.Trip;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class will generate a Metric to report the number of Recognized Activity samples we`ve cumulative collected
 *  We will break these down based on the samples we collected in a trip, and samples we collected out of a trip
 */
public class ActivityUsageMetricGenerator extends MetricGenerator {
  public static final List<String> METRIC_NAMES = Collections.singletonList("recognized_activity_usage");
  public DataStore dataStore;

  public ActivityUsageMetricGenerator(DataStore dataStore) {
    this.dataStore = dataStore;
  }

  @Override
  public List<String> getJobTags() {
    return METRIC_NAMES;
  }

  @Override
  public ResourceUsageType getMetricSource(){
    return ResourceUsageType.RecognizedActivityUsage;
  }

  @Override
  public JSONObject collectMetrics() {
    long endTime = TimeProvider.getTimestamp();
    // The window reaches back AlarmManager.INTERVAL_DAY, 86,400,000 ms, from the current
    // timestamp.
    long startTime = endTime - AlarmManager.INTERVAL_DAY;
    List<RecognizedActivity> allActivityData = dataStore.getDataPoints(RecognizedActivity.class, startTime, endTime, -1);
    int numInTripDataPoints = 0;
    List<Trip> trips = dataStore.getTrips(startTime,endTime,-1);
    for (Trip t : trips){
      // Each trip is queried over its own start and end, not clipped to the day window.
      List<RecognizedActivity> curTripActivityData = dataStore.getDataPoints(RecognizedActivity.class, t.timestamp, t.timestampEnd, -1);
      numInTripDataPoints += curTripActivityData.size();

    }
    try {
      JSONObject metricsJson = new JSONObject();
      metricsJson.put("InTripNumPoints", numInTripDataPoints);
      // Example: 120 samples in the window with 80 counted inside trips gives OutOfTripNumPoints
      // 40.
      metricsJson.put("OutOfTripNumPoints", allActivityData.size() - numInTripDataPoints);
      return metricsJson;
    } catch (JSONException e){
      SdkLogger.logDebug("ActivityUsageMetricGenerator", "finalizeMetric",
                         "Error creating Recognized Activity Usage Metric in finalize: %s", e.getMessage());
    }
    // Null is reached only when building the JSON object throws.
    return null;
  }

  @Override
  public void deleteMetricFile() {

  }

  @Override
  public void handleJobEvent(Intent jobIntent) {

  }

}
