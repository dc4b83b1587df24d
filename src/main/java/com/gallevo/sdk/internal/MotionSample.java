/*
 * Copies a Motion's timestamp, acceleration axes, gyroscope axes and proximity into the CMotion
 * constructor, in that order.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CMotion;
import com.gallevo.sdk.data.Motion;

/**
 * A motion sample in the form the trip processor takes.
 */
public class MotionSample extends CMotion {
  public MotionSample(Motion motion) {
    super(motion.timestamp, motion.accelerationX, motion.accelerationY, motion.accelerationZ,
        motion.gyroscopeX, motion.gyroscopeY, motion.gyroscopeZ, motion.proximity);
  }
}
