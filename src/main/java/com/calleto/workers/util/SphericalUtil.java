/*
 * Both entry points end in one library call; the coordinate form first wraps its four numbers into
 * LatLng values.
 */
package com.calleto.workers.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle distances in metres, through the maps utility library.
 */
public class SphericalUtil {

    /**
     * LatLng clamps latitude to ±90 and wraps longitude into range before the distance is
     * measured.
     */
    public static double computeDistance(double lat1, double lng1, double lat2, double lng2) {
        return computeDistanceBetween(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return com.google.maps.android.SphericalUtil.computeDistanceBetween(from, to);
    }
}
