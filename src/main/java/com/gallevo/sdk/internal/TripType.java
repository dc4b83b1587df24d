/*
 * Trip classification enum whose members carry fixed int codes from 0 to 4. findByValue maps a
 * code back to its member and returns null for any other code, and getValue exposes the code
 * through IntValued.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

/**
 * Classifies the trip as one of the types supported by Gallevo
 */
public enum  TripType implements IntValued {
  Drive(0),
  Driver(1),
  Passenger(2),
  Bicycle(3),
  Transit(4);

  public final int value;

  @Nullable
  public static TripType findByValue(int value) {
    switch(value) {
      case 0:
        return Drive;
      case 1:
        return Driver;
      case 2:
        return Passenger;
      case 3:
        return Bicycle;
      case 4:
        return Transit;
      default:
        return null;
    }
  }

  private TripType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
