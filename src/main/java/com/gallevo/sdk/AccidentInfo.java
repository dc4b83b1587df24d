/*
 * Parcelable record of one detected accident. writeToParcel writes the fields in a fixed order,
 * and the parcel constructor reads them back in that same order, so the two must change together.
 * The confidence enum crosses as its constant name, and the nullable location travels as a nested
 * parcelable.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.AccidentInfoCreator;

/**
 * Information about a detected accident.
 */
public class AccidentInfo implements Parcelable {
    /**
     * Id of the drive the accident happened in: the drive's start timestamp as text.
     */
    public String driveId;
    public String accidentId;
    public long timestampMillis;
    @Nullable
    public LocationPoint location;
    public GallevoAccidentConfidence confidence;
    @Nullable
    public String trackingId;
    @Nullable
    public String sessionId;

    public AccidentInfo() {}

    /**
     * Reads in writeToParcel order. The creator argument is never read.
     */
    public AccidentInfo(Parcel parcel, AccidentInfoCreator creator) {
        driveId = parcel.readString();
        accidentId = parcel.readString();
        timestampMillis = parcel.readLong();
        // Uses LocationPoint's class loader so the nested parcelable can be found; a location
        // written as null reads back as null.
        location = parcel.readParcelable(LocationPoint.class.getClassLoader());
        String name = parcel.readString();
        // A name that is not among GallevoAccidentConfidence's constants makes valueOf throw
        // IllegalArgumentException, so writer and reader need the same enum.
        confidence = name == null ? null : GallevoAccidentConfidence.valueOf(name);
        trackingId = parcel.readString();
        sessionId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driveId);
        dest.writeString(accidentId);
        dest.writeLong(timestampMillis);
        dest.writeParcelable(location, flags);
        dest.writeString(confidence == null ? null : confidence.name());
        dest.writeString(trackingId);
        dest.writeString(sessionId);
    }

    public static final Parcelable.Creator<AccidentInfo> CREATOR = new AccidentInfoCreator();
}
