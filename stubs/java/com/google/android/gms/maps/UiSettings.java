// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): which map controls and gestures are on.
package com.google.android.gms.maps;

/**
 * Setters only store flags; the real ones change the map's controls.
 */
public final class UiSettings {
    boolean rotateGesturesEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
