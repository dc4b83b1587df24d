package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GallevoEvent;

/**
 * Rebuilds GallevoEvent instances from a Parcel and sizes arrays of them for the Parcelable
 * framework.
 */
@SuppressWarnings("rawtypes")
public class GallevoEventCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(final Parcel source) {
    return new GallevoEvent(source, null);
  }

  @Override
  public Object[] newArray(final int size) {
    return new GallevoEvent[size];
  }
}
