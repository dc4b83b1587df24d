/*
 * Runs a stop-manual-drive request as an operation task. It looks up the SDK instance for the
 * context and returns that instance's stopManualDrive result, or an SDK_NOT_SETUP error when no
 * instance exists.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class StopManualDriveOperation extends GallevoImpl.OperationTask {
  public final Context context;

  public StopManualDriveOperation(GallevoOperationCallback callback, Context context) {
    super(callback);
    this.context = context;
  }

  @Nullable
  @Override
  public GallevoOperationResult execute() {
      SdkLogger.logDebug("GallevoImpl", "doOnHandler", "Calling stopManualDrive");

      GallevoImpl gallevo = GallevoImpl.getInstance(context);
      if (gallevo == null) {
        GallevoOperationResult result =
          GallevoOperationResult
            .createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopManualDrive before setup.");
        // The error result is passed to logResultForUser before the task returns it.
        SdkUtils.logResultForUser(result);
        return result;
      }

      // The result of stopManualDrive is returned unchanged.
      return gallevo.stopManualDrive(context);
  }
}
