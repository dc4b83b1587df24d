// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /** Centres the bounds and zooms so they fit the map with padding pixels to spare. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, CameraPosition current) {
                // A view with no size left after padding keeps the current zoom here; the library
                // throws when the map has not been laid out yet.
                return map.fit(bounds, padding);
            }
        };
    }
}
