package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Runs on the handler. It ensures an instance exists, refreshes the alarm settings, then runs the
 * setup-complete callback.
 */
public class SetupRunnable implements Runnable {

  public final BaseSetupReceiver receiver;
  public final Context context;
  public final Context appContext;

  public SetupRunnable(BaseSetupReceiver receiver, Context context, Context appContext) {
    this.receiver = receiver;
    this.context = context;
    this.appContext = appContext;
  }

  @Override
  public void run() {
    // The manager is reset only when no GallevoImpl instance exists yet, before getInstance is
    // called.
    if (GallevoImpl.sInstance == null) {
      SdkUtils.resetManager(context);
    }

    GallevoImpl gallevo = GallevoImpl.getInstance(this.context);
    gallevo.getSettingsManager().maybeExecuteCompleteSettingsCheck(this.context, null);

    // Run the setup callback
    BaseSetupReceiver.finishSetup(receiver, appContext);
  }
}
