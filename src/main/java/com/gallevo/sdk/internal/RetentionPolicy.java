/*
 * Derives retention windows for stored data types from the datastore config, where a matching
 * custom per-type entry overrides the default. getRetentionMillis returns a day-based window for
 * non-trip data. findCutoffTimestamp turns an hour-based drive-time budget into a cutoff timestamp
 * by summing drive times over the trip list from its last element backward.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.data.Trip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A utility class to determine the retention policy */
public class RetentionPolicy {

  public DataStore dataStore;
  public Context context;

  @VisibleForTesting
  public static final long TEN_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(10);

  public RetentionPolicy(Context context, DataStore dataStore) {
    this.context = context;
    this.dataStore = dataStore;
  }

  /**
   * Uses the first custom entry whose data type equals the kind mapped from eventClass and whose
   * day count is set; for example, 7 days yields 604800000 ms.
   */
  public static long getRetentionMillis(
      DatastoreConfig retentionConfig, Class<? extends DataPoint> eventClass) {
    short daysToKeepNonTripEvents = retentionConfig.maxDefaultNonTripRetentionDays;
    List<DataTypeCleanupConfig> retentionConfigs =
        retentionConfig.customDataTypesCleanupConfigAndroid;
    if (retentionConfigs != null) {
      for (DataTypeCleanupConfig config : retentionConfigs) {
        if (config.maxNonTripRetentionDays != null
            && config.dataType != null
            && config.dataType.equals(EventTypeMapper.dataKindFor(eventClass))) {
          daysToKeepNonTripEvents = config.maxNonTripRetentionDays;
          break;
        }
      }
    }
    return TimeUnit.DAYS.toMillis(daysToKeepNonTripEvents);
  }

  public final long findCutoffTimestamp(
      ArrayList<Trip> tripList,
      DatastoreConfig retentionConfig,
      Class<? extends DataPoint> eventClass,
      long maxForegroundRetentionTimestamp) {

    short daysToKeepTripEvents = retentionConfig.maxDefaultTripDataRetentionHours;
    List<DataTypeCleanupConfig> retentionConfigs =
        retentionConfig.customDataTypesCleanupConfigAndroid;
    if (retentionConfigs != null) {
      for (DataTypeCleanupConfig config : retentionConfigs) {
        if (config.maxTripDataRetentionHours != null
            && config.dataType != null
            && config.dataType.equals(EventTypeMapper.dataKindFor(eventClass))) {
          daysToKeepTripEvents = config.maxTripDataRetentionHours;
          break;
        }
      }
    }

    long cutoffTimestamp = 0L;
    // The hour limit is converted to seconds, e.g. 2 hours becomes 7200, and is compared against
    // the summed driveTime values.
    long maxDuration = TimeUnit.HOURS.toSeconds(daysToKeepTripEvents);
    int cumulatedDuration = 0;
    // With drive times of 3000 each from the end, the sum reaches 9000 > 7200 at the third trip,
    // and that trip's end minus one becomes the cutoff; if the sum never exceeds the limit, the
    // cutoff stays 0.
    for (int i = tripList.size() - 1; i >= 0; --i) {
      cumulatedDuration += tripList.get(i).driveTime;
      if (cumulatedDuration > maxDuration) {

        // The 'current' trip is found. That is the trip on the boundary, and the last one that
        // we need to keep, so minus one ms here.
        cutoffTimestamp = tripList.get(i).timestampEnd - 1;
        break;
      }
    }

    // -1 means there is no foreground limit; otherwise the smaller timestamp wins, so a cutoff of
    // 0 stays 0.
    if (maxForegroundRetentionTimestamp != -1) {
      cutoffTimestamp = Math.min(cutoffTimestamp, maxForegroundRetentionTimestamp);
    }
    return cutoffTimestamp;
  }
}
