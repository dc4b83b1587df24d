/*
 * Writes internal trip values to the diagnostics database as "TripInternalData" records. Each
 * record carries a metadata object built from the stored driver id, the parsed SDK config and
 * device properties. buildMetadata is static, so it can also build metadata for any timestamp
 * range.
 */
package com.gallevo.sdk.internal;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TripInternalDataLogger {

  public final DiagnosticsDatabase diagnosticsTable;
  public final SharedPreferenceStore preferences;
  public DiagnosticsDatabase.DiagnosticRecord pendingEvent;
  /**
   * The last settings diagnostic stored, read once from the table; SettingsManager compares new
   * settings with it.
   */
  public DiagnosticsDatabase.DiagnosticRecord lastSettingsDiagnostic;

  public TripInternalDataLogger(@NonNull DiagnosticsDatabase diagnosticsTable,
                         @NonNull SharedPreferenceStore preferences) {
    this.diagnosticsTable = diagnosticsTable;
    this.preferences = preferences;
  }

  /**
   * Each call stores one record holding a single key and value, stamped with the current time as
   * both start and end. If the JSON put fails, nothing is stored.
   */
  public void recordInternalData(String key, long data){
      long timestamp = TimeProvider.getTimestamp();
      JSONObject metadata = TripInternalDataLogger.buildMetadata(preferences, timestamp);
      JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(key, data);
    } catch (JSONException e) {
      return;
    }
      DiagnosticsDatabase.DiagnosticRecord pEvent = new DiagnosticsDatabase.DiagnosticRecord("TripInternalData", metadata,
              jsonObject, -1);
      diagnosticsTable.insert(pEvent);
  }

  public static JSONObject buildMetadata(
      @NonNull SharedPreferenceStore preferences,
      long timestamp) {
    // A single timestamp is used as both the start and the end of the range.
    return buildMetadata(preferences, timestamp, timestamp);
  }

  /**
   * A JSONException stops filling at that point, and the object is returned with whatever was
   * already added, so callers can receive partial metadata. deviceType joins manufacturer and
   * model with a hyphen.
   */
  public static JSONObject buildMetadata(
      @NonNull SharedPreferenceStore preferences,
      long timestamp,
      long timestampEnd) {
    JSONObject metadata = new JSONObject();
    try {
      metadata.put("driverId", preferences.getDriverId());
      SdkKey config = SdkUtils.parseSdkKey(preferences.getSdkConfig());
      metadata.put("applicationId", config.applicationId);
      metadata.put("timestamp", timestamp);
      metadata.put("timestampEnd", timestampEnd);
      metadata.put("buildNumber", "android-5.10.0");
      metadata.put("version", 1);
      final String deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
      metadata.put("deviceType", deviceType);
      metadata.put("deviceVersion", AndroidCompat.API_VERSION);
      metadata.put("timezone", TimeZone.getDefault().getID());
    } catch (JSONException ignored) {
    }
    return metadata;
  }
}
