/*
 * Runnable that, when run, passes its captured state to the callback held by its owning request.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoState;

public class StateCallbackRunnable implements Runnable {

  public final StateRequestRunnable owner;
  public final GallevoState state;

  public StateCallbackRunnable(StateRequestRunnable owner, GallevoState state) {
    this.owner = owner;
    this.state = state;
  }

  @Override
  public void run() {
    // Execute callback.
    owner.callback.onComplete(state);
  }
}
