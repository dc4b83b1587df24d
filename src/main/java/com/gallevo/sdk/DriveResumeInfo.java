/*
 * Parcelable notice that a drive continued after a gap. It holds the drive's id and start, the
 * gap's start and end timestamps, and the insurance period. The parcel constructor reads in
 * exactly the order writeToParcel writes, so both must change together.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.DriveResumeInfoCreator;

/**
 * Delivered when a drive resumes after a gap.
 */
public class DriveResumeInfo implements Parcelable {
    public String driveId;
    public long startTimeMillis;
    @Nullable
    public String trackingId;
    @Nullable
    public String sessionId;
    public long driveGapStartTimestampMillis;
    public long driveGapEndTimestampMillis;
    @Nullable
    public GallevoInsurancePeriod insurancePeriod;

    public DriveResumeInfo() {}

    /**
     * Reads in writeToParcel order.
     */
    public DriveResumeInfo(Parcel parcel) {
        driveId = parcel.readString();
        startTimeMillis = parcel.readLong();
        trackingId = parcel.readString();
        sessionId = parcel.readString();
        // The gap bounds are read start first, then end; swapping them here or in writeToParcel
        // would silently invert the gap.
        driveGapStartTimestampMillis = parcel.readLong();
        driveGapEndTimestampMillis = parcel.readLong();
        String period = parcel.readString();
        // Null stays null; an unknown name makes valueOf throw IllegalArgumentException.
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
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        dest.writeLong(driveGapStartTimestampMillis);
        dest.writeLong(driveGapEndTimestampMillis);
        dest.writeString(insurancePeriod == null ? null : insurancePeriod.name());
    }

    public static final Parcelable.Creator<DriveResumeInfo> CREATOR = new DriveResumeInfoCreator();
}
