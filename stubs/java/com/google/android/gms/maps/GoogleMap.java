// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): a map that draws nothing but keeps its camera, its
// markers and shapes, and computes the shown region in Web Mercator from the view's size.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static final float MIN_ZOOM = 2;
    /** Map width in dp at zoom 0; each zoom level doubles it. */
    private static final double TILE_SIZE = 256;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers, polygons and lines shown, in the order they were added. */
    private final List<Object> shapes = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private float maxZoom = 21;
    private boolean myLocationEnabled;
    private MapStyleOptions style;

    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // Always true, as the style is only stored; the library parses it and returns false when
        // it cannot.
        return true;
    }

    public final void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom));
    }

    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /** Nothing is left to load, so the callback comes on the next main-loop turn. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(shapes, options);
        shapes.add(marker);
        return marker;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(shapes, options);
        shapes.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        shapes.add(polyline);
        return polyline;
    }

    /** Removes every marker, polygon and line. */
    public final void clear() {
        shapes.clear();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        moveTo(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // No animation runs: the camera jumps as in moveCamera, onCameraMove comes once and
        // onCancel is never called.
        moveTo(update, callback);
    }

    /** The camera is where the update says at once; the listeners hear of it on the main loop. */
    private void moveTo(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition next = update.apply(this, camera);
        camera = new CameraPosition(next.target, clampZoom(next.zoom));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraMoveStartedListener != null) {
                    onCameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
                }
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                if (callback != null) {
                    callback.onFinish();
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public final Projection getProjection() {
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double halfWidth = widthDp() / 2;
        double halfHeight = heightDp() / 2;
        double x = x(camera.target.longitude) * worldSize;
        double y = y(camera.target.latitude) * worldSize;
        LatLng farLeft = point((x - halfWidth) / worldSize, (y - halfHeight) / worldSize);
        LatLng farRight = point((x + halfWidth) / worldSize, (y - halfHeight) / worldSize);
        LatLng nearLeft = point((x - halfWidth) / worldSize, (y + halfHeight) / worldSize);
        LatLng nearRight = point((x + halfWidth) / worldSize, (y + halfHeight) / worldSize);
        LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
        return new Projection(new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds));
    }

    /** The camera that shows bounds as large as the view allows, padding pixels in. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        LatLng centre = point((west + east) / 2, (north + south) / 2);
        double paddingDp = padding / view.getResources().getDisplayMetrics().density;
        double width = widthDp() - 2 * paddingDp;
        double height = heightDp() - 2 * paddingDp;
        if (width <= 0 || height <= 0) {
            return new CameraPosition(centre, camera.zoom);
        }
        double scale = Math.min(width / Math.max(east - west, 1e-12), height / Math.max(south - north, 1e-12));
        return new CameraPosition(centre, (float) (Math.log(scale / TILE_SIZE) / Math.log(2)));
    }

    private float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(maxZoom, zoom));
    }

    private double widthDp() {
        return view.getWidth() / view.getResources().getDisplayMetrics().density;
    }

    private double heightDp() {
        return view.getHeight() / view.getResources().getDisplayMetrics().density;
    }

    /** Longitude to a fraction of the map's width, 0 at 180°W. */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to a fraction of the map's height, 0 at the top (Web Mercator). */
    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng point(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
