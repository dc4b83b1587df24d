// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): a camera move, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(GoogleMap map, CameraPosition current);
}
