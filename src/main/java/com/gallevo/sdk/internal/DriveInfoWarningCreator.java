package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.DriveInfo;

public class DriveInfoWarningCreator implements Parcelable.Creator<DriveInfo.Warning> {
    @Override
    public DriveInfo.Warning createFromParcel(Parcel in) {
        // The parcel holds the constant's name; Enum.valueOf throws on a null or unknown name.
        return DriveInfo.Warning.valueOf(in.readString());
    }

    @Override
    public DriveInfo.Warning[] newArray(int size) {
        return new DriveInfo.Warning[size];
    }
}
