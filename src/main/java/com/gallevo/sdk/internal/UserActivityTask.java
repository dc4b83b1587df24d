/*
 * Runnable that carries a receiver, a context and an activity decision so that
 * UserActivityReceiver.dispatchActivityDecision can run later, on whatever thread runs the task.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.receiver.UserActivityReceiver;

public class UserActivityTask implements Runnable {
  private final UserActivityReceiver.ActivityDecision event;
  private final Context context;
  private final UserActivityReceiver userActivityReceiver;

  public UserActivityTask(UserActivityReceiver receiver,
                          Context context, UserActivityReceiver.ActivityDecision event) {
    this.userActivityReceiver = receiver;
    this.context = context;
    this.event = event;
  }

  @Override
  public void run() {
    // All three values are passed exactly as they were captured in the constructor.
    UserActivityReceiver.dispatchActivityDecision(this.userActivityReceiver,
                                                  this.context, this.event);
  }
}
