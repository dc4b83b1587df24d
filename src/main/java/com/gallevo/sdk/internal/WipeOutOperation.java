package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

@SuppressWarnings("UnusedDeclaration")
public class WipeOutOperation extends GallevoImpl.OperationTask {

  public final Context context;

  public WipeOutOperation(GallevoOperationCallback callback, Context context) {
    super(callback, null);
    this.context = context;
  }

  /**
   * Erases all stored SDK state: preferences, SDK databases, log buffers, metric files, the SDK
   * directory and the transit grid cache. The request is refused with GALLEVO_SDK_NOT_TORN_DOWN
   * while the SDK is set up.
   */
  @Override
  public GallevoOperationResult execute() {
    // Check if setup was already done. Can't wipe out after setup.
    if (GallevoImpl.isSetUp(this.context)) {
      SdkLogger.logDebug(
          "GallevoImpl", "doOnHandler", "Wipe out request denied since SDK is setup", new Object[0]);
      return GallevoOperationResult.createError(
          GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN, "Cannot wipe out while sdk is running.");
    }

    // Clear sharedPreference
    SharedPreferenceStore preference = SharedPreferenceStore.getInstance(this.context);
    preference.clear();

    // Delete database files
    for (String dbFileName : this.context.databaseList()) {
      // Only databases with the SDK name prefix are deleted; other databases of the app remain.
      if (dbFileName.startsWith("com.gallevo.sdk.db.")) {
        this.context.deleteDatabase(dbFileName);
      }
    }

    // Reset log buffers
    for (BufferedLogLevel logLevel : BufferedLogLevel.values()) {
      logLevel.buffer.clear();
    }

    for (MetricGenerator generator :
        MetricsReceiver.createTrackers(this.context, null /* dataStore */)) {
      generator.deleteMetricFile();
    }

    // Delete the entire directory recursively for the Gallevo's directory.
    SdkUtils.deleteRecursively(SdkUtils.getSdkDirectory(this.context));

    TransitGridCache.clearCache(this.context);
    return GallevoOperationResult.createSuccess();
  }
}
