/*
 * Turns each cleanup entry of the stored SDK config into one delete call on the DataStore. Each
 * entry's data type is mapped to its data class through EventTypeMapper. The returned WorkRequest
 * tells the worker whether the pass finished or should be retried.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.services.GallevoWorker;

import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

/**
 * The periodic clean-up job: deletes the data points that are older than the retention the SDK
 * config gives for their data type (datastore_config.custom_data_types_cleanup_config_android).
 */
public class DataCleanupTask {
  public final Context context;
  public final DataStore dataStore;

  public DataCleanupTask(Context context, DataStore dataStore) {
    this.context = context.getApplicationContext();
    this.dataStore = dataStore;
  }

  public GallevoWorker.WorkRequest runJob(Job job) {
    SdkConfig sdkConfig = SharedPreferenceStore.getInstance(context).getSdkConfig();
    if (dataStore == null || sdkConfig == null || sdkConfig.datastoreConfig == null
        || sdkConfig.datastoreConfig.customDataTypesCleanupConfigAndroid == null) {
      // With nothing to clean, the pass counts as done rather than retried.
      return GallevoWorker.WorkRequest.SUCCESS;
    }
    long now = TimeProvider.getTimestamp();
    for (DataTypeCleanupConfig config : sdkConfig.datastoreConfig.customDataTypesCleanupConfigAndroid) {
      if (job != null && job.isCancelled()) {
        // Types already handled stay deleted, and a retry goes through the whole list again.
        return GallevoWorker.WorkRequest.RETRY;
      }
      Class<? extends DataPoint> dataClass =
          config.dataType == null ? null : EventTypeMapper.dataClassFor(config.dataType);
      if (dataClass == null || config.maxNonTripRetentionDays == null) {
        continue;
      }
      // For example, 30 days puts the cutoff 2,592,000,000 ms before now.
      long oldestKept = now - TimeUnit.DAYS.toMillis(config.maxNonTripRetentionDays);
      dataStore.deleteDataPoints(dataClass, 0L, oldestKept - 1, -1);
    }
    return GallevoWorker.WorkRequest.SUCCESS;
  }
}
