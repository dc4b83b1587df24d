/*
 * Log record holding a timestamp, component class and method, message and process id,
 * round-tripped through JSON with fixed keys. The message constructor truncates its inputs and
 * stamps the current pid and time; the JSON constructor restores the stored values as they are.
 * logString stays null until buildLogString succeeds, which stores a single-line JSON string.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SdkLogEntry represents a single log line. An SdkLogEntry can be converted to a
 * JSON string or created from a JSON string.
 */
public class SdkLogEntry {

  // Limits
  private static final int MAX_COMPONENT_NAME_LENGTH = 64;
  /**
   * Example: a 200-char message keeps its first 128 chars and is then trimmed, so it can end up
   * shorter than 128.
   */
  private static final int MAX_MESSAGE_LENGTH = 128;

  // Log entry fields
  public final long timestamp;
  public final String componentClass;
  public final String componentMethod;
  public final String message;
  public final int pid;

  public String logString;

  public SdkLogEntry(String message, String componentClass, String componentMethod) {
    this.componentClass =
      componentClass.substring(0, Math.min(componentClass.length(), MAX_COMPONENT_NAME_LENGTH));
    this.componentMethod =
      componentMethod.substring(0, Math.min(componentMethod.length(), MAX_COMPONENT_NAME_LENGTH));
    this.message =
      message.substring(0, Math.min(message.length(), MAX_MESSAGE_LENGTH)).trim();

    this.pid = android.os.Process.myPid();
    this.timestamp = TimeProvider.getTimestamp();
  }

  @Nullable
  public static SdkLogEntry fromJson(String logString) throws JSONException {
    // An empty string yields null rather than a parse error, while a null string throws
    // NullPointerException.
    if (logString.length() > 0) {
      return new SdkLogEntry(new JSONObject(logString));
    }
    return null;
  }

  /**
   * Any missing key makes the getter throw JSONException, and the stored values are not truncated
   * again here.
   */
  public SdkLogEntry(JSONObject logJson) throws JSONException {
    componentClass = logJson.getString(SdkLogEntryField.COMPONENT_CLASS.key);
    componentMethod = logJson.getString(SdkLogEntryField.COMPONENT_METHOD.key);
    message = logJson.getString(SdkLogEntryField.MESSAGE.key);
    pid = logJson.getInt(SdkLogEntryField.PROCESS_ID.key);
    timestamp = logJson.getLong(SdkLogEntryField.TIMESTAMP.key);
  }

  /**
   * This method converts the log entry to a JSON string. Newline characters are replaced with spaces.
   */
  public final void buildLogString() {
    JSONObject logJson = getJson();
    if (logJson != null){
      // Any raw newline becomes a space, so each entry fits on one line.
      this.logString = logJson.toString().replace('\n', ' ');
    }
  }

  @Nullable
  private JSONObject getJson() {

    JSONObject logJson = new JSONObject();
    try {
      logJson.put(SdkLogEntryField.TIMESTAMP.key, timestamp);
      logJson.put(SdkLogEntryField.COMPONENT_CLASS.key, componentClass);
      logJson.put(SdkLogEntryField.COMPONENT_METHOD.key, componentMethod);
      logJson.put(SdkLogEntryField.PROCESS_ID.key, pid);
      logJson.put(SdkLogEntryField.MESSAGE.key, message);

    } catch (JSONException exception) {
      SdkLogger
          .logDebug("SdkLogEntry", "getJson",
              MessageUtils.appendExceptionMessage(exception,
                  MessageUtils.newStringBuilder("Exception occurred when trying to convert SdkLog to JSON: " )), new Object[]{});
      ErrorLogger.reportError(exception);
      // Returning null leaves logString unchanged in buildLogString.
      return null;
    }
    return logJson;
  }

  private enum SdkLogEntryField {
    COMPONENT_CLASS("component_class"),
    COMPONENT_METHOD("component_method"),
    TIMESTAMP("timestamp"),
    MESSAGE("message"),
    PROCESS_ID("process_id");

    public final String key;
    SdkLogEntryField(String key) {
      this.key = key;
    }
  }
}
