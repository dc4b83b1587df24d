// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): a polygon on the map; it stays there until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Object> shapes;
    final List<LatLng> points;
    final List<List<LatLng>> holes;
    final float strokeWidth;
    final int strokeColor;
    final int fillColor;

    public Polygon(List<Object> shapes, PolygonOptions options) {
        this.shapes = shapes;
        points = new ArrayList<>(options.points);
        holes = new ArrayList<>(options.holes);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public void remove() {
        shapes.remove(this);
    }
}
