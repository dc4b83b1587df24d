package com.gallevo.sdk.internal;

import android.content.Context;
import android.database.Cursor;

import com.gallevo.sdk.GallevoConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads debug data points from diagnostics database to the SDK API.
 */
public class DebugDataUploader {

  public final Context context;
  public final DiagnosticsDatabase database;

  public DebugDataUploader(Context context, DiagnosticsDatabase database) {
    this.context = context;
    this.database = database;
  }

  /**
   * Queries debug data points from the diagnostics database that match the enabled
   * debug data types in the upload config, and uploads them to the SDK API.
   * On success (HTTP 200), prunes uploaded records from the diagnostics database.
   */
  public void uploadDebugData(UploadSdkConfig uploadSdkConfig) {
    // Build set of enabled debug data types
    Set<String> enabledTypes = new HashSet<>();
    // A null type list leaves the set empty, so no record is uploaded.
    if (uploadSdkConfig.enabledDebugDataTypesUploadConfig != null) {
      for (DebugDataTypeUploadConfig config : uploadSdkConfig.enabledDebugDataTypesUploadConfig) {
        if (config.debugDataType != null) {
          enabledTypes.add(config.debugDataType);
        }
      }
    }

    // Query all records from diagnostics database
    Cursor cursor = database.database.rawQuery(DiagnosticsDatabase.SELECT_ALL_QUERY, null);
    List<DiagnosticsDatabase.DiagnosticRecord> records = database.readRecords(cursor);

    // Returns early on no records or an interrupted thread, and nothing is deleted.
    if (records.isEmpty() || Thread.currentThread().isInterrupted()) {
      return;
    }

    GallevoConfiguration configuration =
        SharedPreferenceStore.getInstance(context).getConfiguration();
    if (configuration == null) {
      return;
    }

    String sdkKey = configuration.getSdkKey();
    // The format string has no placeholder, so sdkKey does not appear in the URL. It is passed to
    // httpPost separately.
    String url = String.format(
        Locale.US, "https://sdk-api.example/v1/debug_data?encoding_format=json", sdkKey);

    // Filter to enabled types
    long maxTimestamp = 0;
    JSONArray dataPoints = new JSONArray();
    for (DiagnosticsDatabase.DiagnosticRecord record : records) {
      if (enabledTypes.contains(record.type)) {
        try {
          JSONObject point = new JSONObject();
          point.put("type", record.type);
          point.put("key", record.key);
          point.put("value", record.value);
          // maxTimestamp is taken only from records of enabled types that were added without
          // error.
          maxTimestamp = Math.max(maxTimestamp, record.timestamp);
          dataPoints.put(point);
        } catch (JSONException exception) {
          SdkLogger.logDebug(
              "DebugDataUploader",
              "upload",
              "UploadDebugData error:" + exception.getMessage());
        }
      }
    }

    if (dataPoints.length() == 0) {
      // Nothing to upload.
      return;
    }

    // The provider is cast to the default implementation, so any other provider type throws
    // ClassCastException.
    int statusCode =
        ((SdkHttpFunctions.DefaultHttpFunctionProvider) SdkHttpFunctions.provider)
            .httpPost(
                "debugData",
                context,
                url,
                dataPoints,
                sdkKey)
            .statusCode;

    // Only status 200 prunes. Any other status leaves the database untouched.
    if (statusCode == 200) {
      // Prune uploaded records
      database.deleteRecordsUpTo(maxTimestamp);
      SdkLogger.logDebug(
          "DebugDataUploader",
          "upload",
          "Uploaded debug data: %d points",
          dataPoints.length());
    } else {
      SdkLogger.logDebug(
          "DebugDataUploader",
          "upload",
          "Debug data upload failed with status: %d",
          statusCode);
    }
  }
}
