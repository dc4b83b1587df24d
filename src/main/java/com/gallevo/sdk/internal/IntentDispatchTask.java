/*
 * Captures a setup receiver, a context and an intent as a Runnable; run passes all three unchanged
 * to the static BaseSetupReceiver.handleSetupIntent on whatever thread executes it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

public class IntentDispatchTask implements Runnable {

  public final BaseSetupReceiver receiver;
  public final Context context;
  public final Intent intent;

  public IntentDispatchTask(
      BaseSetupReceiver receiver,
      Context context,
      Intent intent) {

    this.receiver = receiver;
    this.context = context;
    this.intent = intent;
  }

  @Override
  public void run() {
    BaseSetupReceiver.handleSetupIntent(receiver, context, intent);
  }
}
