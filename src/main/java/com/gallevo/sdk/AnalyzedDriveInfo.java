/*
 * DriveInfo subtype for analyzed drives that adds no fields. It inherits writeToParcel, so its
 * parcel layout is exactly DriveInfo's, and only its CREATOR differs.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.AnalyzedDriveInfoCreator;

/**
 * Drive information that is delivered when a drive has been analyzed.
 */
public class AnalyzedDriveInfo extends DriveInfo {
    public AnalyzedDriveInfo() {}

    /**
     * All state comes from the DriveInfo parcel layout. The creator argument is never read.
     */
    public AnalyzedDriveInfo(Parcel parcel, AnalyzedDriveInfoCreator creator) {
        super(parcel);
    }

    public static final Parcelable.Creator<AnalyzedDriveInfo> CREATOR = new AnalyzedDriveInfoCreator();
}
