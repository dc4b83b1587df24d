/*
 * Plain holder that pairs a trip-detection source event with the current and previous recognized
 * activities. Every field is public and mutable.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.RecognizedActivity;

/**
 * Represents a change in the previous activity and current activity
 */
public class ActivityChange {
  public TripDetectionSource event;
  public RecognizedActivity currentActivity;
  public RecognizedActivity previousActivity;

  /**
   * Event-only form. Both activities start as null, so readers must cope with a missing current or
   * previous activity.
   */
  public ActivityChange(TripDetectionSource event) {
    this.event = event;
    currentActivity = null;
    previousActivity = null;
  }

  /**
   * Takes the current activity before the previous one.
   */
  public ActivityChange(TripDetectionSource event,
                        RecognizedActivity currentActivity,
                        RecognizedActivity previousActivity) {
    this.previousActivity = previousActivity;
    this.event = event;
    this.currentActivity = currentActivity;
  }
}
