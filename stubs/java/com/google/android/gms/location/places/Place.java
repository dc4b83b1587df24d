// Stand-in for Google Play services places (play-services-places, not served; its search runs in
// the Play services app): a place the user picked. The picker puts one into its result intent.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
