/*
 * Holds a receiver together with its context, intent and pending broadcast result, so the
 * broadcast can be handled later as a scheduled task. run passes the receiver, context and intent
 * to the receiver class's static dispatch, and execute finishes the pending result. Once finish is
 * called the system treats the broadcast as done, so execute belongs after run.
 */
package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * run hands a received intent to the receiver when the driver still matches. execute finishes the
 * broadcast's PendingResult, which releases the receiver.
 */
public class ReceiveIntentTask implements ScheduledTask {
  public final BaseSetupReceiver receiver;
  public final Context context;
  public final Intent intent;
  public final BroadcastReceiver.PendingResult result;

  public ReceiveIntentTask(BaseSetupReceiver receiver, Context context, Intent intent,
                           BroadcastReceiver.PendingResult result) {
    this.receiver = receiver;
    this.context = context;
    this.intent = intent;
    this.result = result;
  }

  @Override
  public void run() {
    BaseSetupReceiver.dispatchOnReceive(receiver, context, intent);
  }

  @Override
  public void execute() {
    // PendingResult.finish throws IllegalStateException when called a second time, so execute must
    // run only once per task.
    result.finish();
  }
}
