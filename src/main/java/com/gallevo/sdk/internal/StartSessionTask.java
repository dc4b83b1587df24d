/*
 * Runs as an OperationTask whose callback is handed to the superclass. execute looks up the SDK
 * instance for the stored context. If the instance exists, it forwards the session id to
 * startManualDrive and returns that result unchanged.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

/**
 * Starts a manual drive with the given tracking id on the worker thread.
 */
public class StartSessionTask extends GallevoImpl.OperationTask {
  public final String sessionId;
  public final Context context;

  public StartSessionTask(GallevoOperationCallback callback, String sessionId, Context context) {
    super(callback);
    this.sessionId = sessionId;
    this.context = context;
  }

  @Nullable
  @Override
  public GallevoOperationResult execute() {
    GallevoImpl gallevo = GallevoImpl.getInstance(context);
    // No instance means setup has not run, so an SDK_NOT_SETUP error is logged for the user and
    // returned instead of starting a drive.
    if (gallevo == null) {
      GallevoOperationResult result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startDrive before setup.");
      SdkUtils.logResultForUser(result);
      return result;
    }
    return gallevo.startManualDrive(context, sessionId);
  }
}
