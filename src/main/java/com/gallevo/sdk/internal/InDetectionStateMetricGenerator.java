/*
 * Records state transitions received as "in_detection_event" intents. Per state name and under
 * "total" it keeps counts and running averages, split by whether the next state is IN_DRIVE or
 * something else. It also appends one detail record per event. The metrics map mixes
 * InDetectionStateMetric values with a list under the reserved key "details", so the loader,
 * handleJobEvent and writeToFile each branch or cast on the key. Every event rewrites the whole
 * file, and collectMetrics returns the file contents and then clears memory and file.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InDetectionStateMetricGenerator extends MetricGenerator {

  /**
   * Three groups, each a count plus running averages of duration and sample count: transitions
   * into IN_DRIVE, transitions to other states, and all of them together.
   */
  private static class InDetectionStateMetric {
    public int tripStartCount = 0;
    public long tripStartAverageDuration = 0;
    public int tripStartAverageNumGPSPoints = 0;
    public int falseInDetectionCount = 0;
    public long falseInDetectionAverageDuration = 0;
    public int falseInDetectionAverageNumGPSPoints = 0;
    public int totalCount = 0;
    public long totalAverageDuration = 0;
    public int totalAverageNumGPSPoints = 0;

    /**
     * If a key is missing, fields read before it keep their values and the rest stay 0.
     */
    public InDetectionStateMetric(JSONObject jsonObject) {
      try {
        tripStartCount = jsonObject.getInt("tripStartCount");
        tripStartAverageDuration = jsonObject.getLong("tripStartAverageDuration");
        tripStartAverageNumGPSPoints = jsonObject.getInt("tripStartAverageNumGPSPoints");
        falseInDetectionCount = jsonObject.getInt("falseInDetectionCount");
        falseInDetectionAverageDuration = jsonObject.getLong("falseInDetectionAverageDuration");
        falseInDetectionAverageNumGPSPoints = jsonObject.getInt("falseInDetectionAverageNumGPSPoints");
        totalCount = jsonObject.getInt("totalCount");
        totalAverageDuration = jsonObject.getLong("totalAverageDuration");
        totalAverageNumGPSPoints = jsonObject.getInt("totalAverageNumGPSPoints");
      } catch (JSONException e) {
        SdkLogger.logDebug("InDetectionStateMetrics",
            "<init>", MessageUtils.appendExceptionMessage(e,
                MessageUtils.newStringBuilder("Couldn't extract field from JSON object when creating metric: ")));
      }
    }

    public InDetectionStateMetric() { }

    public void update(StateTransition event) {
      // TEARDOWN transitions are ignored entirely, so they count in no group, not even the totals.
      if (event.nextState == DriveState.TEARDOWN) {
        return;
      }
      if (event.nextState == DriveState.IN_DRIVE) {
        this.tripStartCount++;
        // Truncating incremental mean: tripStartCount 2 with average 30, then duration 45, gives
        // (45 + 30 * 2) / 3 = 35.
        this.tripStartAverageDuration =
            (event.duration + this.tripStartAverageDuration * (this.tripStartCount - 1)) / this.tripStartCount;
        this.tripStartAverageNumGPSPoints =
            (event.sampleCount + this.tripStartAverageNumGPSPoints * (this.tripStartCount - 1)) / this.tripStartCount;
      } else {
        // Any next state other than IN_DRIVE and TEARDOWN counts here.
        this.falseInDetectionCount++;
        this.falseInDetectionAverageDuration =
            (event.duration + this.falseInDetectionAverageDuration * (this.falseInDetectionCount - 1)) / this.falseInDetectionCount;
        this.falseInDetectionAverageNumGPSPoints =
            (event.sampleCount + this.falseInDetectionAverageNumGPSPoints * (this.falseInDetectionCount - 1)) / this.falseInDetectionCount;
      }
      // Totals take events from both branches, so for an entry that starts from zero, totalCount
      // equals tripStartCount plus falseInDetectionCount.
      this.totalCount++;
      this.totalAverageDuration =
          (event.duration + this.totalAverageDuration * (this.totalCount - 1)) / this.totalCount;
      this.totalAverageNumGPSPoints =
          (event.sampleCount + this.totalAverageNumGPSPoints * (this.totalCount - 1)) / this.totalCount;
    }

    public JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("tripStartCount", this.tripStartCount);
        jsonObject.put("tripStartAverageDuration", this.tripStartAverageDuration);
        jsonObject.put("tripStartAverageNumGPSPoints", this.tripStartAverageNumGPSPoints);
        jsonObject.put("falseInDetectionCount", this.falseInDetectionCount);
        jsonObject.put("falseInDetectionAverageDuration", this.falseInDetectionAverageDuration);
        jsonObject.put("falseInDetectionAverageNumGPSPoints", this.falseInDetectionAverageNumGPSPoints);
        jsonObject.put("totalCount", this.totalCount);
        jsonObject.put("totalAverageDuration", this.totalAverageDuration);
        jsonObject.put("totalAverageNumGPSPoints", this.totalAverageNumGPSPoints);
        // terminatedCount is written as 0 here and is not read back by the JSON constructor.
        jsonObject.put("terminatedCount", 0);
      } catch (JSONException e) {
        SdkLogger.logDebug("InDetectionStateMetrics",
            "toJson", MessageUtils.appendExceptionMessage(e,
                MessageUtils.newStringBuilder("Exception occurred when trying to convert inDetectionState metrics to JSON: ")));
        // Null makes writeToFile abandon the whole write.
        return null;
      }
      return jsonObject;
    }
  }

  /**
   * One record per transition event, kept in arrival order in the "details" list.
   */
  private class DetailMetric {
    public long duration;
    public String nextState;
    public String nextStateReason;
    public int previousActivityInDriveConfidence;
    public int currentActivityInDriveConfidence;


    public DetailMetric(long duration,
                        String nextState,
                        String nextStateReason,
                        int previousActivityInDriveConfidence,
                        int currentActivityInDriveConfidence) {
      this.duration = duration;
      this.nextState = nextState;
      this.nextStateReason = nextStateReason;
      this.previousActivityInDriveConfidence = previousActivityInDriveConfidence;
      this.currentActivityInDriveConfidence = currentActivityInDriveConfidence;
    }

    /**
     * If a key is missing, fields read before it keep their values and the rest keep Java
     * defaults.
     */
    public DetailMetric(JSONObject jsonObject) {
      try {
        this.duration = jsonObject.getLong("duration");
        this.nextState = jsonObject.getString("nextState");
        this.nextStateReason = jsonObject.getString("nextStateReason");
        this.previousActivityInDriveConfidence =
            jsonObject.getInt("previousActivityInDriveConfidence");
        this.currentActivityInDriveConfidence =
            jsonObject.getInt("currentActivityInDriveConfidence");
      } catch (JSONException e) {
        SdkLogger.logDebug("DetailMetrics",
            "<init>", MessageUtils.appendExceptionMessage(e,
                MessageUtils.newStringBuilder("Couldn't extract field from JSON object when creating metric: ")));
      }
    }
  }

  public Context context;
  /**
   * Holds an InDetectionStateMetric under each state name and under "total", and a List of
   * DetailMetric under "details".
   */
  public Map<String, Object> metrics;

  public static final List<String> eventNames = Collections.singletonList("in_detection_event");

  public InDetectionStateMetricGenerator(Context context) {
    this.context = context;
    SdkUtils.migrateLegacyFile(context, "gallevo_inDetectionStateMetricFile");
    metrics = new HashMap<>();
    File file = new File(SdkUtils.getSdkDirectory(this.context), "gallevo_inDetectionStateMetricFile");
    if (!file.exists()) {
      reset();
    } else {
      JSONObject jsonObject = readFromFile();
      if (jsonObject != null) {
        try {
          Iterator<String> keys = jsonObject.keys();
          // The details array is skipped inside the loop and parsed after it, because it is the
          // one key whose value is not a metric object.
          boolean hasDetails = false;
          while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("details")) {
              // Any other key, including "total", is read as an InDetectionStateMetric.
              metrics.put(key, new InDetectionStateMetric(jsonObject.getJSONObject(key)));
            } else {
              hasDetails = true;
            }
          }
          if (hasDetails) {
            JSONArray detailsJSONArray = jsonObject.getJSONArray("details");
            List<DetailMetric> detailMetrics = new ArrayList<>();
            for (int i = 0; i < detailsJSONArray.length(); i++) {
              JSONObject detailJsonObject = detailsJSONArray.getJSONObject(i);
              detailMetrics.add(new DetailMetric(detailJsonObject));
            }
            metrics.put("details", detailMetrics);
          }
        } catch (JSONException e) {
          // A JSON error stops the load; entries parsed before it remain in the map.
          SdkLogger.logDebug("InDetectionStateMetricGenerator",
              "loadGeneratorFields", MessageUtils.appendExceptionMessage(e,
                  MessageUtils.newStringBuilder("Error occurred extracting inDetectionState metric field from JSON: ")));
        }
      }
    }
  }

  public final JSONObject readFromFile() {
    return SdkUtils.readJsonFile(context, "gallevo_inDetectionStateMetricFile");
  }

  /**
   * Clears memory and writes an empty JSON object at once.
   */
  public final void reset() {
    metrics = new HashMap<>();
    writeToFile();
  }

  @Override
  public void handleJobEvent(Intent intentData) {
    if (intentData.getAction().equals("in_detection_event")) {
      final StateTransition metric = intentData.getParcelableExtra("in_detection_event");
      // Create metric if it doesn't exist
      if (!metrics.containsKey(metric.getStateName())) {
        metrics.put(metric.getStateName(), new InDetectionStateMetric());
      }
      ((InDetectionStateMetric) metrics.get(metric.getStateName())).update(metric);
      if (!metrics.containsKey("total")) {
        metrics.put("total", new InDetectionStateMetric());
      }
      ((InDetectionStateMetric) metrics.get("total")).update(metric);
      // The details list gains one record per event and grows until collectMetrics or reset
      // replaces the map; the record's reason comes from label, and its two confidence fields come
      // from sampleSize and sampleRate.
      if (!metrics.containsKey("details")) {
        metrics.put("details", new ArrayList<DetailMetric>());
      }
      ((ArrayList<DetailMetric>) metrics.get("details"))
          .add(new DetailMetric(
              metric.duration, metric.nextState.name(), metric.label, metric.sampleSize, metric.sampleRate));
      // The whole map is rewritten after every event.
      writeToFile();
    }
  }

  @Override
  public void deleteMetricFile() {
    File inDetectionMetricFile = new File(SdkUtils.getSdkDirectory(context),
        "gallevo_inDetectionStateMetricFile");
    if (!inDetectionMetricFile.delete()) {
      SdkLogger.logWarning("InDetectionStateMetricGenerator",
          "deleteMetricFile", "Unable to delete file: " + inDetectionMetricFile.getName());
    }
  }

  @Override
  public JSONObject collectMetrics() {
    // Returns what was on disk before clearing; if that read is null, the metrics are still
    // cleared and rewritten.
    JSONObject collectedMetrics = SdkUtils.readJsonFile(context, "gallevo_inDetectionStateMetricFile");
    metrics = new HashMap<>();
    writeToFile();
    return collectedMetrics;
  }

  @Override
  public List<String> getJobTags() {
    return eventNames;
  }

  @Override
  public ResourceUsageType getMetricSource() {
    return ResourceUsageType.InDetectionState;
  }

  /**
   * Writes each state entry as an object and the details list as an array under the same keys,
   * then overwrites the file; write failures are only logged.
   */
  public final void writeToFile() {
    JSONObject jsonObject = new JSONObject();
    for (String key : metrics.keySet()) {
      if (!key.equals("details")) {
        InDetectionStateMetric metricsValue = (InDetectionStateMetric) metrics.get(key);
        JSONObject metricsJsonObject = metricsValue.toJson();
        if (metricsJsonObject == null) {
          // A metric whose toJson returned null aborts the write, so the file keeps its previous
          // contents.
          return;
        }
        try {
          jsonObject.put(key, metricsJsonObject);
        } catch (JSONException e) {
          String errorMessage = String.format("Couldn't store metrics for: %s: ", key);
          SdkLogger.logDebug("InDetectionStateMetricGenerator", "writeToFile",
              MessageUtils.appendExceptionMessage(e, new StringBuilder(errorMessage)));
        }
      } else {
        ArrayList<DetailMetric> detailMetrics = (ArrayList<DetailMetric>) metrics.get("details");
        JSONArray detailsJSONArray = new JSONArray();
        for (DetailMetric detailMetric : detailMetrics) {
          // If a put fails, the partly filled object is still appended, so the array keeps one
          // element per record.
          JSONObject detailJSONObject = new JSONObject();
          try {
            detailJSONObject.put("duration", detailMetric.duration);
            detailJSONObject.put("nextState", detailMetric.nextState);
            detailJSONObject.put("nextStateReason", detailMetric.nextStateReason);
            detailJSONObject.put("previousActivityInDriveConfidence", detailMetric.previousActivityInDriveConfidence);
            detailJSONObject.put("currentActivityInDriveConfidence", detailMetric.currentActivityInDriveConfidence);
          } catch (JSONException e) {
            SdkLogger.logDebug("InDetectionStateMetricGenerator", "writeToFile",
                MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Couldn't store metrics for: details: ")));
          }
          detailsJSONArray.put(detailJSONObject);
        }
        try {
          jsonObject.put("details", detailsJSONArray);
        } catch (JSONException e) {
          SdkLogger.logDebug("InDetectionStateMetricGenerator", "writeToFile",
              MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Couldn't store metrics for: details: ")));
        }
      }
    }
    try {
      SdkUtils.writeToSdkFile(
          context,
          "gallevo_inDetectionStateMetricFile",
          jsonObject.toString().getBytes()
      );
    } catch (FileNotFoundException e) {
      SdkLogger.logDebug("InDetectionStateMetricGenerator",
          "writeToFile", "Error opening inDetectionState metric file: " + e.getMessage());
    } catch (IOException e) {
      SdkLogger.logDebug("InDetectionStateMetricGenerator",
          "writeToFile", MessageUtils.appendExceptionMessage(e,
              MessageUtils.newStringBuilder("Unable to close inDetectionState metric output stream: ")));
    }
  }
}
