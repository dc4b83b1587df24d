/*
 * Builds one accident summary for a trip and uploads it when invoked with a coroutine job. accept
 * stops early if uploads are disabled, if the data store or uploader is absent, or if the trip
 * starts after the AccidentSummary timestamp limit from the upload config. Otherwise it collects
 * the trip's events up to the trigger time into a one-element list and hands that list, with the
 * job, to the uploader.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.Trip;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Job;

public class AccidentUploadTask implements EncryptedDataCallback<Job> {

  public final Context context;
  // The timestamp at which the accident was triggered.
  public long triggerTimestamp;
  public Trip trip;
  public DataStore dataStore;
  public SqsUploader uploader;

  @VisibleForTesting
  public AccidentUploadTask(
      Context context,
      DataStore dataStore,
      Trip trip,
      long triggerTimestamp,
      SqsUploader uploader) {
    this.context = context;
    this.trip = trip;
    this.triggerTimestamp = triggerTimestamp;
    this.dataStore = dataStore;
    this.uploader = uploader;
  }

  @Override
  public void accept(Job job) {
    if (MetaDataFlags.isUploadDisabled(context)) {
      SdkLogger.logDebug(
          "AccidentUploadTask",
          "run",
          "Upload disabled in manifest");
      return;
    }

    if (dataStore == null || uploader == null) {
      SdkLogger.logDebug("AccidentUploadTask", "run",
          "Couldn't complete AccidentUploadTask as datastore or uploader is NULL.");
      return;
    }

    UploadSdkConfig uploadSdkConfig =
      SharedPreferenceStore.getInstance(context).getSdkConfig().upload;

    // Stays -1 unless an AccidentSummary entry is enabled in the upload config; the first such
    // entry found sets it.
    long maxDataPointTimestamp = -1;
    if (uploadSdkConfig != null && uploadSdkConfig.enabledTypesUploadConfig != null) {
      DeviceState deviceState = DeviceState.capture(context, uploadSdkConfig);
      for (DataTypeUploadConfig config : uploadSdkConfig.enabledTypesUploadConfig) {
        if (config.dataType == DataType.AccidentSummary) {
          maxDataPointTimestamp = DataTimestamps.resolveTimestamp(config, deviceState);
          break;
        }
      }
    }

    // A trip that starts after the resolved limit is not uploaded; with the default of -1, any
    // trip whose timestamp is zero or more is skipped.
    if (trip.timestamp > maxDataPointTimestamp) {
      return;
    }

    AccidentSummary accidentSummary = new AccidentSummary();
    accidentSummary.timestamp = triggerTimestamp;
    accidentSummary.trip = trip;
    // Events are read from the trip's start timestamp to the trigger timestamp.
    accidentSummary.events = dataStore.getEvents(trip.timestamp, triggerTimestamp, -1, false);
    List dataPoints = new ArrayList<>(1);
    dataPoints.add(accidentSummary);

    final int MAX_RETRIES = 3;
    // At most three upload attempts are made; a positive return counts as success and ends the
    // loop, otherwise all three are used.
    for (int retryCount = 0; retryCount < MAX_RETRIES; ++ retryCount) {
      long maxLastModifiedTimestamp = uploader.uploadDataPoints(dataPoints, job);
      if (maxLastModifiedTimestamp > 0) {
        break;
      }
    }
  }
}
