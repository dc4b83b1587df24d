/*
 * Keeps running wake-lock statistics (acquisition count, total duration and integer average) and
 * persists them as JSON in the SDK file gallevo_cpu_metrics. The constructor migrates any legacy
 * copy of that file and then reloads the counters from it, so counts survive restarts. Each
 * wake_lock_event intent updates the counters and rewrites the file. collectMetrics returns the
 * file's contents, then zeroes the counters and rewrites the file, so the next collection starts
 * from zero.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CPUMetricGenerator extends MetricGenerator {

  public static final List<String> EVENT_NAMES  =
      Collections.singletonList("wake_lock_event");

  public Context context;

  public int numAcquisitions;
  public long totalDuration;
  public long averageDuration;

  public CPUMetricGenerator(Context context) {
    super();
    this.context = context;
    SdkUtils.migrateLegacyFile(this.context, "gallevo_cpu_metrics");
    loadGeneratorFields();
  }

  @Override
  public void handleJobEvent(Intent intent) {
    String action = intent.getAction();
    // Only wake_lock_event intents change the counters; other actions are ignored.
    if (action.equals("wake_lock_event")) {
      // A missing duration extra reads as 0, so the acquisition is still counted but lowers the
      // average.
      long duration = intent.getLongExtra("wake_lock_duration", 0);
      numAcquisitions++;
      totalDuration += duration;
      // Integer division, and numAcquisitions is at least 1 here: a total of 2500 over 3
      // acquisitions gives an average of 833.
      averageDuration = totalDuration / numAcquisitions;
      writeToFile();
    }
  }

  @Override
  public void deleteMetricFile() {
    File file = new File(SdkUtils.getSdkDirectory(this.context),
                         "gallevo_cpu_metrics");
    // A failed delete is only logged; the counters in memory are untouched.
    if (!file.delete()) {
      SdkLogger.logWarning("CPUMetricGenerator", "deleteMetricFile",
                           MessageUtils.newStringBuilder("Unable to delete file: ")
                               .append(file.getName())
                               .toString());
    }
  }

  @Override
  public JSONObject collectMetrics() {
    // The file is read before the reset, so the returned object carries the totals as of the last
    // write. It may be null, as loadGeneratorFields also allows.
    JSONObject obj = SdkUtils.readJsonFile(this.context,
                                           "gallevo_cpu_metrics");

    this.numAcquisitions = 0;
    this.totalDuration = 0;
    this.averageDuration = 0;

    // Persisting the zeros keeps a restart from reloading counts that were already reported.
    writeToFile();

    return obj;
  }

  @Override
  public List<String> getJobTags() {
    return EVENT_NAMES;
  }

  @Override
  public ResourceUsageType getMetricSource() {
    return ResourceUsageType.CPU;
  }

  private void loadGeneratorFields() {
    JSONObject jsonObject = SdkUtils.readJsonFile(context,
                                                  "gallevo_cpu_metrics");

    // With no file the counters stay at 0. A missing key stops reading at that point, leaving
    // earlier fields loaded and later ones at their previous values.
    if (jsonObject != null) {
      try {
        numAcquisitions = jsonObject.getInt("numAcquisitions");
        averageDuration = jsonObject.getLong("averageDuration");
        totalDuration = jsonObject.getLong("totalDuration");
      } catch (JSONException e) {
        SdkLogger.logDebug("CPUMetricGenerator", "loadGeneratorFields",
                           MessageUtils.appendExceptionMessage(e,
                               MessageUtils.newStringBuilder("Couldn't retrieve CPU metrics from file ")));
      }
    }
  }

  public final void writeToFile() {
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("numAcquisitions", numAcquisitions);
      jsonObject.put("averageDuration", averageDuration);
      jsonObject.put("totalDuration", totalDuration);
    } catch (JSONException e) {
      SdkLogger.logDebug("CPUMetricGenerator", "writeToFile",
                         MessageUtils.appendExceptionMessage(e,
                             MessageUtils.newStringBuilder("Unable to add CPU metric fields to file: ")));
      // Skipping the write avoids replacing the file with a partial object.
      return;
    }

    try {
      // The whole file is replaced with the current three counters on each call.
      SdkUtils.writeToSdkFile(
          context, "gallevo_cpu_metrics", jsonObject.toString().getBytes());
    } catch (IOException e) {
      SdkLogger.logDebug("CPUMetricGenerator", "writeToFile",
                         MessageUtils.appendExceptionMessage(e,
                             MessageUtils.newStringBuilder("Unable to write cpu metric to file: ")));
    }
  }
}
