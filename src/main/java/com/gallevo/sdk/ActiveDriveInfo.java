/*
 * Parcelable snapshot of the drive in progress, carried between components as a parcel.
 * writeToParcel writes the fields and the parcel constructor reads them in one shared order: id,
 * start time, distance, speed, location, tracking and session ids, then insurance period. A new
 * field must go in at the same position on both sides, or every later value is read from the wrong
 * bytes.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.ActiveDriveInfoCreator;

/**
 * Information about the drive in progress.
 */
public class ActiveDriveInfo implements Parcelable {
    public String driveId;
    public long startTimeMillis;
    public double distanceMeters;
    public double currentSpeed;
    @Nullable
    public LocationPoint currentLocation;
    @Nullable
    public String trackingId;
    @Nullable
    public String sessionId;
    @Nullable
    public GallevoInsurancePeriod insurancePeriod;

    public ActiveDriveInfo() {}

    /**
     * Reads in writeToParcel order. The creator argument is never read.
     */
    public ActiveDriveInfo(Parcel parcel, ActiveDriveInfoCreator creator) {
        driveId = parcel.readString();
        startTimeMillis = parcel.readLong();
        distanceMeters = parcel.readDouble();
        currentSpeed = parcel.readDouble();
        currentLocation = parcel.readParcelable(LocationPoint.class.getClassLoader());
        trackingId = parcel.readString();
        sessionId = parcel.readString();
        String period = parcel.readString();
        // The period crosses as its constant name; null stays null, and an unknown name makes
        // valueOf throw IllegalArgumentException.
        insurancePeriod = period == null ? null : GallevoInsurancePeriod.valueOf(period);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driveId);
        dest.writeLong(startTimeMillis);
        dest.writeDouble(distanceMeters);
        dest.writeDouble(currentSpeed);
        // Written with the caller's flags; a null location is allowed and becomes null on read.
        dest.writeParcelable(currentLocation, flags);
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        dest.writeString(insurancePeriod == null ? null : insurancePeriod.name());
    }

    public static final Parcelable.Creator<ActiveDriveInfo> CREATOR = new ActiveDriveInfoCreator();
}
