package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GallevoSettingError;

/**
 * Rebuilds GallevoSettingError from a parcel. newArray returns an array of nulls.
 */
public class SettingErrorCreator implements Parcelable.Creator {

  @Override
  public GallevoSettingError createFromParcel(Parcel parcel) {
    return new GallevoSettingError(parcel);
  }

  @Override
  public GallevoSettingError[] newArray(int size) {
    return new GallevoSettingError[size];
  }
}
