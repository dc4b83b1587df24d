/*
 * Assigns each trip stop reason a fixed int exposed through ValueEnum; values run 0 to 11 in
 * declaration order, so ordinal equals value.
 */
package com.gallevo.sdk.internal;

public enum TripStopReason implements ValueEnum {
  AutoOff(0),

  ManualStop(1),

  ManualStart(2),

  Teardown(3),

  WalkingActivity(4),

  WalkingDetector(5),

  DriveTimeout(6),

  PartialTrip(7),

  InvalidTrip(8),

  LowDisplacement(9),

  FalseDetection(10),

  MaxTripTime(11);

  public final int value;

  private TripStopReason(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
