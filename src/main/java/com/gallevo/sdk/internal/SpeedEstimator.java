/*
 * Estimates per-point speeds and smoothed positions from a list of GPS fixes, and derives a
 * 99th-percentile speed from them. computeSmoothedSamples filters fixes by accuracy and spacing,
 * and builds a fallback speed for each point as the median of ten distance-over-time speeds to
 * nearby neighbours. It then median-smooths the raw speeds, the fallback speeds and the
 * coordinates, and keeps the smoothed raw speed unless that is negative. computePercentileSpeed
 * sorts those samples with SpeedComparator and picks the element at 99% of the count.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class SpeedEstimator {
    public List<GPS> gpsPoints;

    public SpeedEstimator(List<GPS> gpsPoints) {
        this.gpsPoints = gpsPoints;
    }

    /**
     * Haversine distance between points i and j divided by the elapsed seconds; out-of-range
     * indices give 0.0 and equal timestamps give -1.0. Example: a distance of 100 over 4000 ms
     * gives 25 per second.
     */
    public static double speedBetween(int i, int j, List<GPS> gpsPoints) {
        if (Math.min(i, j) < 0 || Math.max(i, j) >= gpsPoints.size()) {
            return 0.0;
        }
        GPS gps1 = gpsPoints.get(i);
        GPS gps2 = gpsPoints.get(j);
        double distance = SdkUtils.haversineDistance(gps1.latitude, gps1.longitude, gps2.latitude, gps2.longitude);
        double timeDifference = ((double) Math.abs(gps2.timestamp - gps1.timestamp)) / 1000.0d;
        return timeDifference > 0.0d ? distance / timeDifference : -1.0d;
    }

    public List<LocationState> computeSmoothedSamples() {
        List<LocationState> estimatedSpeeds = new ArrayList<>();
        List<GPS> filteredGpsPoints = new ArrayList<>();
        DataPoint lastGps = null;
        for (GPS gpsPoint : this.gpsPoints) {
            // A fix is kept only if its accuracy is at most 65 and it comes at least 500 ms after
            // the last kept fix. The gap is measured from the kept fix, so a fix 300 ms later is
            // dropped and does not reset the spacing.
            if (gpsPoint.horizontalAccuracy <= 65) {
                if (lastGps == null || gpsPoint.timestamp - lastGps.timestamp >= 500) {
                    filteredGpsPoints.add(gpsPoint);
                    lastGps = gpsPoint;
                }
            }
        }

        List<Double> aggregatedSpeeds = new ArrayList<>();
        for (int i = 0; i < filteredGpsPoints.size(); i++) {
            // Ten speeds over spans of one to four steps around i; spans that run off either end
            // of the list contribute 0.0 to the median.
            List<Double> speedArrayAtIndex = new ArrayList<>();
            speedArrayAtIndex.add(speedBetween(i, i + 1, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 1, i, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i, i + 2, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 2, i, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 1, i + 1, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 2, i + 1, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 1, i + 2, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 3, i, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i, i + 3, filteredGpsPoints));
            speedArrayAtIndex.add(speedBetween(i - 2, i + 2, filteredGpsPoints));
            // A single span faster than 70 marks the whole point as -1 instead of taking the
            // median.
            if (Collections.max(speedArrayAtIndex) > 70.0) {
                aggregatedSpeeds.add(-1.0d);
            } else {
                aggregatedSpeeds.add(MedianFilter.median(speedArrayAtIndex));
            }
        }
        // The 7-wide smoothing runs only when there are at least seven points; shorter lists keep
        // the unsmoothed medians.
        if (aggregatedSpeeds.size() >= 7) {
            aggregatedSpeeds = new MedianFilter(7).smooth(aggregatedSpeeds);
        }
        List<Double> results = new ArrayList<>();
        for (GPS gpsPoint : filteredGpsPoints) {
            // Raw speeds above 70 become -1, so that the aggregated neighbour estimate is used for
            // that point below.
            results.add(gpsPoint.rawSpeed <= 70.0
                        ? gpsPoint.rawSpeed : -1.0);
        }
        if (results.size() >= 3) {
            results = new MedianFilter(3).smooth(results);
        }
        List<Double> latitudes = new ArrayList<>();
        List<Double> longitudes = new ArrayList<>();
        for (GPS gpsPoint : filteredGpsPoints) {
            latitudes.add(gpsPoint.latitude);
            longitudes.add(gpsPoint.longitude);
        }
        MedianFilter smoothLatLong = new MedianFilter(5);
        latitudes = smoothLatLong.smooth(latitudes);
        longitudes = smoothLatLong.smooth(longitudes);
        for (int i = 0; i < results.size(); i++) {
            // A negative raw speed falls back to the aggregated estimate, which can itself be -1.
            double estimatedSpeed = results.get(i) < 0.0 ? aggregatedSpeeds.get(i) : results.get(i);
            LocationState currentLocationState = new LocationState();
            currentLocationState.estimatedSpeed = estimatedSpeed;
            currentLocationState.timestamp = filteredGpsPoints.get(i).timestamp;
            currentLocationState.smoothedLatitude = latitudes.get(i);
            currentLocationState.smoothedLongitude = longitudes.get(i);
            estimatedSpeeds.add(currentLocationState);
        }
        return estimatedSpeeds;
    }

    public double computePercentileSpeed() {
        List<LocationState> estimatedSpeeds = computeSmoothedSamples();
        double percentileSpeed = -1.0d;
        if (!estimatedSpeeds.isEmpty()) {
            Collections.sort(estimatedSpeeds, new SpeedComparator(this));
            // Index is floor(n * 0.99), which is always below n: 50 samples give index 49 (the
            // fastest), 200 samples give 198. An empty list leaves -1.
            percentileSpeed = estimatedSpeeds.get((int) (((double) estimatedSpeeds.size()) * 99.0d / 100.0d)).estimatedSpeed;
        }
        return percentileSpeed;
    }
}
