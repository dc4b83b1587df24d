/*
 * Three sampling periods carrying integer codes 1, 2 and 3.
 */
package com.gallevo.sdk.internal;

public enum SamplingPeriod implements IntValued {
  Period1(1), Period2(2), Period3(3);

  public final int value;

  SamplingPeriod(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
