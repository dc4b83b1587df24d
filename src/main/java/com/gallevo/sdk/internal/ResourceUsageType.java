/*
 * Lists kinds of resource usage, each with a fixed integer code returned by getValue; codes run 0
 * through 13 in declaration order, without gaps or duplicates.
 */
package com.gallevo.sdk.internal;

public enum ResourceUsageType implements IntValued {
  NetworkUsage(0),
  GpsUsage(1),
  RecognizedActivityUsage(2),
  CPU(3),
  Geofence(4),
  InDetectionState(5),
  DistanceFromPreviousTrip(6),
  GeofenceRemoval(7),
  SignificantLocationIgnore(8),
  JobScheduler(9),
  TripStateMachineTransition(10),
  DriveResume(11),
  StorageUsage(12),
  PlayApiClient(13);

  public final int value;
  private ResourceUsageType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
      return this.value;
  }
}
