/*
 * Carries two strings through a Parcel. The Parcel constructor must read them in the order
 * writeToParcel writes them, activityType first, so reordering either side swaps the fields. Both
 * strings may be null, since Parcel string reads and writes accept null.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One change of the trip state machine, broadcast locally for the transition metrics: the state
 * left and the state entered.
 */
public class TransitionEvent implements Parcelable {
  public final String activityType;
  public final String transitionType;

  public TransitionEvent(String activityType, String transitionType) {
    this.activityType = activityType;
    this.transitionType = transitionType;
  }

  public TransitionEvent(Parcel parcel) {
    activityType = parcel.readString();
    transitionType = parcel.readString();
  }

  public String getActivityType() {
    return activityType;
  }

  public String getTransitionType() {
    return transitionType;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(activityType);
    dest.writeString(transitionType);
  }

  public static final Parcelable.Creator<TransitionEvent> CREATOR = new ObjectParcelCreator();
}
