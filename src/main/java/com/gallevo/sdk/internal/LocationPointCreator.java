/*
 * Rebuilds a LocationPoint from a Parcel by handing the parcel to its constructor, and allocates
 * LocationPoint arrays of the requested size.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.LocationPoint;

public class LocationPointCreator implements Parcelable.Creator<LocationPoint> {

	@Override
	public LocationPoint createFromParcel(Parcel parcel) {
		return new LocationPoint(parcel);
	}

	@Override
	public LocationPoint[] newArray(int size) {
		return new LocationPoint[size];
	}
}
