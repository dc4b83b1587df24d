/*
 * Rebuilds ActiveDriveInfo objects from a Parcel through its two-argument constructor, passing a
 * null creator, and allocates typed arrays of them.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.ActiveDriveInfo;

public class ActiveDriveInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new ActiveDriveInfo(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new ActiveDriveInfo[size];
    }
}
