/*
 * Carries the details of a newly detected drive and flattens them into an Android Parcel so they
 * can cross process boundaries. writeToParcel and the Parcel constructor must handle the six
 * fields in the same order. equals and hashCode cover those same six fields, so equal objects hash
 * alike.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.DriveStartInfoCreator;

/**
 * Drive start information
 */
public class DriveStartInfo implements Parcelable {
    /**
     * Unique id of the detected drive.
     */
    public String driveId;

    /**
     * Start timestamp of the detected drive.
     */
    public long startTimeMillis;

    /**
     * Start location of the detected drive, may be null.
     */
    @Nullable
    public LocationPoint startLocation;

    /**
     * Tracking id of the drive, may be null.
     */
    @Nullable
    public String trackingId;

    /**
     * Session id of the detected drive, may be null.
     */
    @Nullable
    public String sessionId;

    @Nullable
    public GallevoInsurancePeriod insurancePeriod;

    public DriveStartInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driveId);
        dest.writeLong(startTimeMillis);
        // A null startLocation is allowed here, because writeParcelable records null and
        // readParcelable returns null on the reading side.
        dest.writeParcelable(startLocation, flags);
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        // The enum travels as its constant name, and null stands for no insurance period.
        dest.writeString(insurancePeriod == null ? null : insurancePeriod.name());
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: id, start time, location, tracking id,
     * session id, then period name. Swapping any two reads would put values in the wrong fields.
     */
    public DriveStartInfo(Parcel parcel, DriveStartInfoCreator creator) {
        driveId = parcel.readString();
        startTimeMillis = parcel.readLong();
        startLocation = (LocationPoint) parcel.readParcelable(LocationPoint.class.getClassLoader());
        trackingId = parcel.readString();
        sessionId = parcel.readString();
        String period = parcel.readString();
        // valueOf throws IllegalArgumentException for a name that matches no
        // GallevoInsurancePeriod constant, so the written names must match the reader's enum.
        if (period != null) {
            insurancePeriod = GallevoInsurancePeriod.valueOf(period);
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || DriveStartInfo.class != o.getClass()) return false;

        DriveStartInfo that = (DriveStartInfo)o;

        if(startTimeMillis != that.startTimeMillis) return false;
        if(!driveId.equals(that.driveId)) return false;
        if((startLocation != null ? !startLocation.equals(that.startLocation) :
                that.startLocation != null)) return false;
        if((trackingId != null ? !trackingId.equals(that.trackingId) : that.trackingId != null))
                return false;
        if(insurancePeriod != null ? !insurancePeriod.equals(that.insurancePeriod) :
                that.insurancePeriod != null) return false;
        return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;
    }

    @Override
    public int hashCode() {
        int result = driveId.hashCode();
        // Folds the 64-bit time into an int by XORing its high and low halves. For 2^32 + 5 that
        // is (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
        result = 31 * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        result = 31 * result + (startLocation != null ? startLocation.hashCode() : 0);
        result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + (insurancePeriod != null ? insurancePeriod.hashCode() : 0);
        return result;
    }

    public static final Creator<DriveStartInfo> CREATOR = new DriveStartInfoCreator();
}
