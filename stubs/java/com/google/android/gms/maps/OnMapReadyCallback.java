// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): told when a map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
