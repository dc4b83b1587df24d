/*
 * Pairs a route location with its time in milliseconds and parcels them as the location, then the
 * timestamp. equals and hashCode both use these two fields.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.LocationPointWithTimestampCreator;

/**
 * Single point on a route with timestamp
 */
public class LocationPointWithTimestamp implements Parcelable {

    public LocationPoint location;
    public long timestampMillis;

    public LocationPointWithTimestamp(LocationPoint location, long timestampMillis) {
        this.location = location;
        this.timestampMillis = timestampMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeLong(timestampMillis);
    }

    public LocationPointWithTimestamp(Parcel parcel, LocationPointWithTimestampCreator creator) {
        // Reads in the order writeToParcel wrote, location before timestamp. A null location
        // written there comes back as null.
        location = (LocationPoint) parcel.readParcelable(LocationPoint.class.getClassLoader());
        timestampMillis = parcel.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || LocationPointWithTimestamp.class != o.getClass()) return false;

        LocationPointWithTimestamp that = (LocationPointWithTimestamp)o;

        if(timestampMillis != that.timestampMillis) return false;
        // A null location equals only another null location, which matches the 0 that hashCode
        // uses for it.
        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        // XORs the high and low 32 bits. A timestamp of 2^32 + 7 gives (2^32 + 7) ^ 1 = 2^32 + 6,
        // which casts to the int 6.
        result = 31 * result + (int) (timestampMillis ^ (timestampMillis >>> 32));
        return result;
    }

    public static final Parcelable.Creator<LocationPointWithTimestamp> CREATOR =
            new LocationPointWithTimestampCreator();
}
