/*
 * Drive-end form of DriveInfo with no fields of its own. Its Parcel constructor hands all reading
 * to DriveInfo, and CREATOR is the factory Android uses to unparcel it.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.EstimatedDriveInfoCreator;

/**
 * Drive information that is delivered when a drive ends.
 */
public class EstimatedDriveInfo extends DriveInfo {
    public EstimatedDriveInfo() {}

    public EstimatedDriveInfo(Parcel parcel, EstimatedDriveInfoCreator creator) {
        super(parcel);
    }

    public static final Parcelable.Creator<EstimatedDriveInfo> CREATOR = new EstimatedDriveInfoCreator();
}
