/*
 * Rebuilds AnalyzedDriveInfo objects from a Parcel through its two-argument constructor with a
 * null creator, and allocates typed AnalyzedDriveInfo arrays when asked.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.AnalyzedDriveInfo;

public class AnalyzedDriveInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new AnalyzedDriveInfo(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new AnalyzedDriveInfo[size];
    }
}
