/*
 * Parcelable latitude/longitude pair with value equality. equals and hashCode both work on the
 * exact bit patterns of the doubles, so two points are equal only when both coordinates match bit
 * for bit, with NaN matching NaN.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.LocationPointCreator;

/**
 * Single point on a route.
 */
public class LocationPoint implements Parcelable {

    public double latitude;
    public double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationPoint(Parcel parcel) {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude first, then longitude: the parcel constructor reads them in this order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || LocationPoint.class != o.getClass()) return false;

        LocationPoint that = (LocationPoint)o;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which keeps equals consistent with hashCode.
        return Double.compare(that.latitude, latitude) == 0
                && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Each coordinate's 64 bits are folded to 32 by XOR of the two halves. For example,
        // latitude 1.0 gives 1072693248, and with longitude 0.0 the result is 31 times that,
        // wrapping to -1106247680.
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    public static final Parcelable.Creator<LocationPoint> CREATOR = new LocationPointCreator();
}
