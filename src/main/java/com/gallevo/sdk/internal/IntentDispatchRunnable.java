/*
 * Runnable that passes its stored intent to the SDK manager's dispatchIntent when run; the
 * receiver argument is not kept.
 */
package com.gallevo.sdk.internal;

import android.content.Intent;

import com.gallevo.sdk.GallevoBroadcastReceiver;

public class IntentDispatchRunnable implements Runnable {


  public final Intent intent;

  public IntentDispatchRunnable(GallevoBroadcastReceiver receiver, Intent intent) {
    this.intent = intent;
  }

  @Override
  public void run() {
    SdkUtils.getManager().dispatchIntent(intent);
  }
}
