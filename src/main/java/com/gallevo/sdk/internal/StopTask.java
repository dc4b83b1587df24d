/*
 * Wraps GallevoImpl.stopInsurancePeriod as an OperationTask: execute forwards the stored context
 * and returns that call's result unchanged, with no setup check of its own.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

/**
 * Stops the current insurance period on the worker thread.
 */
public class StopTask extends GallevoImpl.OperationTask {
  public final Context context;

  public StopTask(GallevoOperationCallback callback, Context context) {
    super(callback);
    this.context = context;
  }

  @Nullable
  @Override
  public GallevoOperationResult execute() {
    return GallevoImpl.stopInsurancePeriod(context);
  }
}
