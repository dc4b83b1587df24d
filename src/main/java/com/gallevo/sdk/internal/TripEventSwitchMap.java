/*
 * Maps each of four TripEventType ordinals to a fixed case number from 1 to 4 for switch
 * statements; any other event type maps to 0.
 */
package com.gallevo.sdk.internal;

public final class TripEventSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[TripEventType.values().length];
  static {
    $EnumSwitchMapping$0[TripEventType.TRIP_START.ordinal()] = 1;
    $EnumSwitchMapping$0[TripEventType.TRIP_END.ordinal()] = 2;
    $EnumSwitchMapping$0[TripEventType.TRIP_ANALYZED.ordinal()] = 3;
    $EnumSwitchMapping$0[TripEventType.ACCIDENT.ordinal()] = 4;
  }
}
