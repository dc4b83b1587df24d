// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): a marker on the map; it stays there until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> shapes;
    private LatLng position;
    final String snippet;
    final float rotation;
    final BitmapDescriptor icon;

    /** shapes: the map's list of what it shows, which this marker is in until removed. */
    public Marker(List<Object> shapes, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.shapes = shapes;
        position = options.position;
        snippet = options.snippet;
        rotation = options.rotation;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only stores the new point; the real marker also moves on screen.
     */
    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void remove() {
        shapes.remove(this);
    }
}
