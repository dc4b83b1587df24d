package com.calleto.lib.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring that grows from a point on the map to the given distance (metres) and fades, again and
 * again, until stopped. Each frame replaces the ring's polygon on the map.
 */
public class MapRipple {
    private static final int RING_POINTS = 60;

    private GoogleMap map;
    private LatLng latLng;
    private final Context context;
    private int strokeWidth = 3;
    private double distance = 1000;
    private int strokeColor = Color.BLACK;
    private long rippleDuration = 2000;

    private ValueAnimator animator;
    private Polygon ring;

    public MapRipple(GoogleMap map, LatLng latLng, Context context) {
        this.map = map;
        this.latLng = latLng;
        this.context = context;
    }

    public MapRipple withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public MapRipple withStrokewidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public MapRipple withDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public MapRipple withStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public MapRipple withRippleDuration(long rippleDuration) {
        this.rippleDuration = rippleDuration;
        return this;
    }

    /**
     * Restarts the ring from the current centre and distance.
     */
    public void startRippleMapAnimation() {
        stopRippleMapAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(rippleDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawRing((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stopRippleMapAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        removeRing();
    }

    public boolean isAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    /**
     * Moves the ring to another map instance; a running animation goes on there.
     */
    public void updateMap(GoogleMap map) {
        removeRing();
        this.map = map;
    }

    private void drawRing(float fraction) {
        removeRing();
        if (map == null || latLng == null || fraction <= 0f) return;
        double radius = distance * fraction;
        List<LatLng> points = new ArrayList<>(RING_POINTS);
        for (int i = 0; i < RING_POINTS; i++) {
            points.add(SphericalUtil.computeOffset(latLng, radius, 360.0 * i / RING_POINTS));
        }
        // The ring fades out as it grows.
        int alpha = (int) (Color.alpha(strokeColor) * (1f - fraction));
        int color = Color.argb(alpha, Color.red(strokeColor), Color.green(strokeColor),
                Color.blue(strokeColor));
        ring = map.addPolygon(new PolygonOptions().addAll(points)
                .strokeWidth(strokeWidth).strokeColor(color).fillColor(Color.TRANSPARENT));
    }

    private void removeRing() {
        if (ring != null) {
            ring.remove();
            ring = null;
        }
    }
}
