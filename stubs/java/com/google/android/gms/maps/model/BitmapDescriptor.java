// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): an icon image, named by a drawable id or a file path.
package com.google.android.gms.maps.model;

/**
 * Holds only the id or path, loading nothing.
 */
public final class BitmapDescriptor {
    final int resourceId;
    final String path;

    BitmapDescriptor(int resourceId, String path) {
        this.resourceId = resourceId;
        this.path = path;
    }
}
