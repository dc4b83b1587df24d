/*
 * Parcelable creator for DriveStartInfo that rebuilds an instance from a Parcel by passing the
 * parcel and this creator to its constructor.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.DriveStartInfo;

public class DriveStartInfoCreator implements Parcelable.Creator {
    @Override
    public DriveStartInfo createFromParcel(Parcel parcel) {
        return new DriveStartInfo(parcel, this);
    }

    @Override
    public DriveStartInfo[] newArray(int i) {
        return new DriveStartInfo[i];
    }
}
