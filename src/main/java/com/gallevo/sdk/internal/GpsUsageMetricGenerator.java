/*
 * Turns GPS usage events received as intents into running averages per usage name and per session,
 * and keeps a plain sum of all durations. The constructor loads the metric file, or creates it
 * empty when it is missing. handleJobEvent updates the in-memory maps and rewrites the whole file
 * after each event. collectMetrics hands back the file contents and clears both memory and file.
 * metricsByKey and totalDuration are the shared state that writeToFile serializes into one JSON
 * object.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps GPS usage metrics per usage name and per session, plus the total duration, in a metric file.
 */
public class GpsUsageMetricGenerator extends MetricGenerator {

  public Context context;
  /**
   * Usage name, then session id or "total", then that entry's running averages.
   */
  public Map<String, Map<String, GpsUsageMetric>> metricsByKey;
  public long totalDuration = 0;
  /**
   * The single tag returned by getJobTags; handleJobEvent reacts only to this action and reads its
   * event from the extra of the same name.
   */
  public static final List<String> eventNames = Collections.singletonList("gps_usage_event");

  public GpsUsageMetricGenerator(Context context) {
    this.context = context;
    SdkUtils.migrateLegacyFile(context, "gallevo_gpsUsageMetricFile");
    metricsByKey = new HashMap<>();
    File file = new File(SdkUtils.getSdkDirectory(this.context), "gallevo_gpsUsageMetricFile");
    // Without a file, reset writes one holding only totalDuration 0, so later reads find JSON to
    // parse.
    if (!file.exists()) {
      reset();
    } else {
      JSONObject jsonObject = readFromFile();
      // If the file exists but the read returns null, the generator starts empty and the file
      // stays as it is until the next write.
      if (jsonObject != null) {
        try {
          Iterator<String> keys = jsonObject.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            // The "totalDuration" key sits beside the usage names; every other key is a usage name
            // whose object maps session ids to serialized averages.
            if (key.equals("totalDuration")) {
              totalDuration = jsonObject.getLong("totalDuration");
            } else {
              Map<String, GpsUsageMetric> metrics = new HashMap<>();
              JSONObject metricsJsonObject = jsonObject.getJSONObject(key);
              Iterator<String> metricsJsonObjectKeys = metricsJsonObject.keys();
              while (metricsJsonObjectKeys.hasNext()) {
                String metricsKey = metricsJsonObjectKeys.next();
                metrics.put(metricsKey, new GpsUsageMetric(metricsJsonObject.getJSONObject(metricsKey)));
              }
              metricsByKey.put(key, metrics);
            }
          }
        } catch (JSONException e) {
          // A JSON error stops the load; usage names parsed before it stay in metricsByKey.
          SdkLogger.logDebug("GpsUsageMetricGenerator",
              "loadGeneratorFields", MessageUtils.appendExceptionMessage(e,
                  MessageUtils.newStringBuilder("Error occurred extracting gps usage metric field from JSON: ")));
        }
      }
    }
  }

  public final JSONObject readFromFile() {
    return SdkUtils.readJsonFile(context, "gallevo_gpsUsageMetricFile");
  }

  /**
   * Clears memory and persists the empty state at once.
   */
  public final void reset() {
    metricsByKey = new HashMap<>();
    totalDuration = 0;
    writeToFile();
  }

  @Override
  public void handleJobEvent(Intent intentData) {
    // Other actions are ignored, with no change to memory or file.
    if (intentData.getAction().equals("gps_usage_event")) {
      final GpsUsageEvent metric = intentData.getParcelableExtra("gps_usage_event");
      // Create metric if it doesn't exist
      if (!metricsByKey.containsKey(metric.getUsageName())) {
        Map<String, GpsUsageMetric> metrics = new HashMap<>();
        metrics.put(metric.sessionId, new GpsUsageMetric());
        metrics.put("total", new GpsUsageMetric());
        metricsByKey.put(metric.getUsageName(), metrics);
      } else {
        Map<String, GpsUsageMetric> metrics = metricsByKey.get(metric.getUsageName());
        if (!metrics.containsKey(metric.sessionId)) {
          metrics.put(metric.sessionId, new GpsUsageMetric());
        }
      }
      Map<String, GpsUsageMetric> metrics = metricsByKey.get(metric.getUsageName());
      // Each event counts once in its session and once in the usage total: events for sessions A
      // and B give A and B count 1 each and "total" count 2.
      metrics.get(metric.sessionId).update(metric);
      metrics.get("total").update(metric);
      // totalDuration is a plain sum, unlike the per-entry averages.
      totalDuration += metric.duration;
      writeToFile();
    }
  }

  @Override
  public void deleteMetricFile() {
    File gpsUsageMetricFile = new File(SdkUtils.getSdkDirectory(context),
        "gallevo_gpsUsageMetricFile");
    if (!gpsUsageMetricFile.delete()) {
      SdkLogger.logWarning("GpsUsageMetricGenerator",
          "deleteMetricFile", "Unable to delete file: " + gpsUsageMetricFile.getName());
    }
  }

  @Override
  public JSONObject collectMetrics() {
    // Returns what was on disk before clearing; if that read is null, the metrics are still
    // cleared and rewritten.
    JSONObject collectedMetrics = SdkUtils.readJsonFile(context, "gallevo_gpsUsageMetricFile");
    metricsByKey = new HashMap<>();
    totalDuration = 0;
    writeToFile();
    return collectedMetrics;
  }

  @Override
  public List<String> getJobTags() {
    return eventNames;
  }

  @Override
  public ResourceUsageType getMetricSource() {
    return ResourceUsageType.GpsUsage;
  }

  /**
   * Serializes every usage map plus totalDuration and overwrites the file; write failures are only
   * logged.
   */
  public final void writeToFile() {
    JSONObject jsonObject = new JSONObject();
    for (String key : metricsByKey.keySet()) {
      Map<String, GpsUsageMetric> metrics = metricsByKey.get(key);
      JSONObject metricsJsonObject = new JSONObject();
      for (String metricsKey : metrics.keySet()) {
        JSONObject metricsValue = metrics.get(metricsKey).toJson();
        if (metricsValue == null) {
          // A metric whose toJson returned null aborts the whole write, so the file keeps its
          // previous contents.
          return;
        }
        try {
          metricsJsonObject.put(metricsKey, metricsValue);
        } catch (JSONException e) {
          String errorMessage = String.format("Couldn't store metrics for: %s: ", metricsKey);
          SdkLogger.logDebug("GpsUsageMetricGenerator", "writeToFile",
              MessageUtils.appendExceptionMessage(e, new StringBuilder(errorMessage)));
        }
      }
      try {
        jsonObject.put(key, metricsJsonObject);
      } catch (JSONException e) {
        String errorMessage = String.format("Couldn't store metrics for: %s: ", key);
        SdkLogger.logDebug("GpsUsageMetricGenerator", "writeToFile",
            MessageUtils.appendExceptionMessage(e, new StringBuilder(errorMessage)));
      }
    }
    try {
      jsonObject.put("totalDuration", totalDuration);
      SdkUtils.writeToSdkFile(
          context,
          "gallevo_gpsUsageMetricFile",
          jsonObject.toString().getBytes()
      );
    } catch (FileNotFoundException e) {
      SdkLogger.logDebug("GpsUsageMetricGenerator",
          "writeToFile", "Error opening gps usage metric file: " + e.getMessage());
    } catch (IOException e) {
      SdkLogger.logDebug("GpsUsageMetricGenerator",
          "writeToFile", MessageUtils.appendExceptionMessage(e,
              MessageUtils.newStringBuilder("Unable to close gps usage metric output stream: ")));
    } catch (JSONException e) {
      SdkLogger.logDebug("GpsUsageMetricGenerator", "writeToFile",
          MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Couldn't store metrics for: totalDuration: ")));
    }
  }

  /**
   * Count and running averages for one session or for a usage name's total.
   */
  private static class GpsUsageMetric {
    public int count = 0;
    public long averageDuration = 0;
    public int averageNumPoints = 0;

    /**
     * If a key is missing, fields read before it keep their values and the rest stay 0.
     */
    public GpsUsageMetric(JSONObject jsonObject) {
      try {
        count = jsonObject.getInt("count");
        averageDuration = jsonObject.getLong("averageDuration");
        averageNumPoints = jsonObject.getInt("averageNumPoints");
      } catch (JSONException e) {
        SdkLogger.logDebug("GpsUsageMetrics",
            "<init>", MessageUtils.appendExceptionMessage(e,
                MessageUtils.newStringBuilder("Couldn't extract field from JSON object when creating metric: ")));
      }
    }

    public GpsUsageMetric() {}

    public void update(GpsUsageEvent event) {
      this.count++;
      // Incremental mean in integer arithmetic: count 1 with average 10, then duration 21, gives
      // count 2 and (21 + 10 * 1) / 2 = 15, with the half truncated.
      this.averageDuration =
          (event.duration + this.averageDuration * (this.count - 1)) / this.count;
      // Averages event.code the same way, truncating at each step.
      this.averageNumPoints =
          (event.code + this.averageNumPoints * (this.count - 1)) / this.count;
    }

    public JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("count", this.count);
        jsonObject.put("averageDuration", this.averageDuration);
        jsonObject.put("averageNumPoints", this.averageNumPoints);
      } catch (JSONException e) {
        SdkLogger.logDebug("GpsUsageMetrics",
            "toJson", MessageUtils.appendExceptionMessage(e,
                MessageUtils.newStringBuilder("Exception occurred when trying to convert gpsUsage metrics to JSON: ")));
        // Null makes writeToFile abandon the whole write.
        return null;
      }
      return jsonObject;
    }
  }
}
