/*
 * Bundles a context, a handler and a state callback so the state can be fetched on whichever
 * thread runs this task. run wraps the state and this task into a StateCallbackRunnable and posts
 * it. The callback field is not used here and is reachable only through the task passed along.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Handler;

import com.gallevo.sdk.GallevoState;
import com.gallevo.sdk.GallevoStateCallback;

/**
 * State callback task.
 */
public class StateRequestRunnable implements Runnable {
  public final Context context;
  public final Handler handler;
  public final GallevoStateCallback callback;

  public StateRequestRunnable(Context context, Handler handler, GallevoStateCallback callback) {
    this.context = context;
    this.handler = handler;
    this.callback = callback;
  }

  @Override
  public void run() {
    // The state is read on the thread running this task. The callback is then posted to the
    // handler's thread.
    GallevoState state = GallevoImpl.getState(context);
    handler.post(new StateCallbackRunnable(this, state));
  }
}
