/*
 * Parcelable creator that rebuilds DriveInfo objects from a Parcel through DriveInfo's Parcel
 * constructor and allocates typed DriveInfo arrays.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.DriveInfo;

public class DriveInfoCreator implements Parcelable.Creator {
  @Override
  public DriveInfo createFromParcel(Parcel in) { return new DriveInfo(in); }

  @Override
  public DriveInfo[] newArray(int size) { return new DriveInfo[size]; }
}
