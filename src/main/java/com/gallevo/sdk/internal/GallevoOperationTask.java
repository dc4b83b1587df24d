/*
 * Operation task that holds the setup arguments and, when executed, runs GallevoImpl.performSetup
 * with them. The callback goes to the OperationTask base.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class GallevoOperationTask extends GallevoImpl.OperationTask {

  private final Context context;
  private final GallevoConfiguration configuration;
  private final Class primaryClass;
  private final Class secondaryClass;

  public GallevoOperationTask(GallevoOperationCallback callback,
                        Context context, GallevoConfiguration configuration,
                        Class primaryClass, Class secondaryClass) {
    super(callback);

    this.context = context;
    this.configuration = configuration;
    this.primaryClass = primaryClass;
    this.secondaryClass = secondaryClass;
  }

  @Nullable
  @Override
  public GallevoOperationResult execute() {
    // The application context is passed in place of the stored one, so setup never holds a
    // short-lived context. The two class arguments are forwarded unchanged.
    return GallevoImpl.performSetup(context.getApplicationContext(),
                                     configuration, this.primaryClass,
                                     this.secondaryClass);
  }
}
