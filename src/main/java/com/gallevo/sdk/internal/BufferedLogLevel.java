/*
 * Ties each log severity to its own in-memory entry list, lock and output sink, with per-level
 * sizes. resolveBufferSize reads the SDK config from SharedPreferenceStore on every call and caps
 * the result by the level's defaultSize. getValue exposes the severity's number, from 0 for ERROR
 * up to 4 for VERBOSE.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public enum BufferedLogLevel {
  ERROR(LogSeverity.Error, 25, 1000),
  WARN(LogSeverity.Warn, 50, 1000),
  INFO(LogSeverity.Info, 50, 1000),
  DEBUG(LogSeverity.Debug, 50, 1000),
  VERBOSE(LogSeverity.Verbose, 75, 1000),;

  public final LogSeverity severity;
  public final int maxBufferSize;
  public final int defaultSize;
  public final List<SdkLogEntry> buffer;
  public final Object lock;
  /**
   * Starts null; nothing in this enum sets it.
   */
  public LogHeader sink;

  /**
   * Each constant owns its own buffer and lock. Enum constants are single instances, so each
   * buffer is shared process-wide.
   */
  BufferedLogLevel(@NonNull LogSeverity severity, int maxBufferSize, int defaultSize) {
    this.severity = severity;
    this.maxBufferSize = maxBufferSize;
    this.defaultSize = defaultSize;
    this.buffer = new ArrayList<>();
    this.lock = new Object();
    this.sink = null;
  }

  public int resolveBufferSize(@NonNull Context context) {
    SdkConfig sdkConfig = SharedPreferenceStore.getInstance(context).getSdkConfig();
    SdkLogConfig logConfig = SdkUtils.getLoggingConfig(sdkConfig);
    // Takes the smaller of defaultSize and maxRetentionFiles cut to a short. For example, 500
    // gives 500, while 70000 becomes 4464 and then gives 1000.
    final int bufferSize = logConfig.maxRetentionFiles.shortValue();
    // Every level has defaultSize 1000, so the result never exceeds 1000.
    return defaultSize < bufferSize ? defaultSize : bufferSize;
  }

  public int getValue() {
    return severity.value;
  }
}
