/*
 * Operation task that asks the SDK instance to apply a mock accident at a given confidence.
 * execute logs the requested confidence and returns an SDK_NOT_SETUP error, also logged for the
 * user, when no instance exists. Otherwise it returns whatever setAccidentConfidence yields.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

@SuppressWarnings("UnusedDeclaration")
public class MockAccidentOperation extends GallevoImpl.OperationTask {

  public final Context context;
  public final GallevoAccidentConfidence confidence;

  public MockAccidentOperation(
      GallevoOperationCallback callback, GallevoAccidentConfidence confidence, Context context) {
    super(callback, null);
    this.confidence = confidence;
    this.context = context;
  }

  @Nullable
  @Override
  public GallevoOperationResult execute() {
    SdkLogger.logDebug(
        "GallevoImpl",
        "doOnHandler",
        "Triggering mock accident with %s",
        confidence.name());

    // A null instance is the only condition treated here as the SDK not being set up.
    GallevoImpl gallevo = GallevoImpl.getInstance(context);
    if (gallevo == null) {
      GallevoOperationResult result =
          GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP, "Cannot trigger mock accident before setup.");
      SdkUtils.logResultForUser(result);
      return result;
    }

    return gallevo.setAccidentConfidence(context, confidence);
  }
}
