package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CMotion;
import com.gallevo.sdk.data.Motion;

/**
 * A motion sample as the native trip processor takes it: a native motion point that carries the
 * sample it was made from.
 */
public class MotionSample extends CMotion {
  public final Motion motion;

  public MotionSample(Motion motion) {
    super();
    this.motion = motion;
  }
}
