/*
 * Supplies the storage-usage metric. On each collectMetrics call it measures the current driver's
 * database directory and one log directory per BufferedLogLevel, then returns a JSON object with
 * the total, the database size and the per-level log sizes. It has no job tags, ignores job events
 * and keeps no metric file, so all the work happens at collection time.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiskUsageMetricGenerator extends MetricGenerator {

  public Context context;

  public DiskUsageMetricGenerator(final Context context) {
    this.context = context;
  }



  @Override
  public @Nullable JSONObject collectMetrics() {
    final SharedPreferenceStore sharedPreferences =
        SharedPreferenceStore.getInstance(context);
    final String userUUID = sharedPreferences.getDriverId();
    // The database file name is derived from the driver id, so only the current driver's database
    // is measured.
    final File databaseDirectory = context.getDatabasePath(DataStore.getDatabaseFileName(userUUID));
    long sizeOfDBOnPhone;
    try {
      sizeOfDBOnPhone = SdkUtils.getDirectorySize(databaseDirectory);
    } catch (IllegalArgumentException e) {
      sizeOfDBOnPhone = 0;
    }

    BufferedLogLevel[] logLevels = BufferedLogLevel.values();
    long sizeOfLogsOnPhone = 0;
    JSONObject logSizes = new JSONObject();
    for (BufferedLogLevel logLevel : logLevels) {
      File logDir = LogFileStore.getLogDirectory(context, userUUID, logLevel);

      long size;
      try {
        size = SdkUtils.getDirectorySize(logDir);
      } catch (IllegalArgumentException e) {
        size = 0;
      }
      try {
        logSizes.put(logLevel.name(), size);
      } catch (JSONException e) {
        SdkLogger.logDebug(
            "DiskUsageMetricGenerator",
            "finalizeMetric",
            MessageUtils.appendExceptionMessage(
                e, MessageUtils.newStringBuilder("JsonException: ")));
      }
      // The total still includes a level whose size could not be put into logSizes.
      sizeOfLogsOnPhone += size;
    }

    try {
      final JSONObject diskUsageObject = new JSONObject();
      diskUsageObject.put("totalSizeBytes", sizeOfDBOnPhone + sizeOfLogsOnPhone);
      diskUsageObject.put("dbSizeBytes", sizeOfDBOnPhone);
      diskUsageObject.put("logSizeBytes", logSizes);
      return diskUsageObject;
    } catch (JSONException e) {
      SdkLogger.logDebug(
          "DiskUsageMetricGenerator",
          "finalizeMetric",
          "Error occurred while obtaining the size of the DB on Phone: %s",
          e.getMessage());
    }
    return null;
  }

  @Override
  public List<String> getJobTags() {
    return Collections.emptyList();
  }

  @Override
  public ResourceUsageType getMetricSource() {
    return ResourceUsageType.StorageUsage;
  }

  @Override
  public void handleJobEvent(Intent intent) {
    // Nothing to do here as the metric is computed whenever collectMetrics is called.
    return;
  }

  @Override
  public void deleteMetricFile() {

  }
}
