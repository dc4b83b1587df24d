/*
 * Driver roles with fixed int codes, Driver 0 and Passenger 1, exposed through getValue.
 */
package com.gallevo.sdk.internal;

public enum DriverRole implements ValueEnum {
  Driver(0),

  Passenger(1);

  public final int value;

  private DriverRole(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
