package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Motion;

/**
 * A motion sample handed to the native trip processor.
 */
public class MotionSample {
  public final Motion motion;

  public MotionSample(Motion motion) {
    this.motion = motion;
  }
}
