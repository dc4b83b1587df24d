/*
 * Holds one trip's Trip record together with running distance, top speed and the last GPS fixes,
 * and keeps an ActiveDriveInfo snapshot of the drive in progress. The constructor fills fixed trip
 * metadata and builds the first snapshot. onLocationUpdate accumulates haversine distance between
 * smoothed positions and refreshes the snapshot. endTrip sets the end time and validity, computes
 * distance, average speed and 99th-percentile speed from the DataStore, clears the snapshot, and
 * broadcasts two GPS usage events. onLocationUpdate dereferences the snapshot, so it must not run
 * after endTrip has nulled it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;

import java.util.ArrayList;

/**
 * Records the state of an ongoing trip.
 */
public class TripRecorder {

    @NonNull
    public final Trip trip;
    public double distance = 0.0;
    /**
     * Starts at -1 so that the first non-negative speed replaces it through Math.max.
     */
    public double maxSpeed = -1.0d;
    public boolean manualStart = false;

    // event values
    public GPS lastGps = null;
    /**
     * Most recent fix whose estimated speed lies between 2.2352 and 100 inclusive.
     */
    public GPS lastMovingGps = null;

    public ActiveDriveInfo activeDriveInfo;

    public final Context appContext;

    public TripRecorder(final long timestamp, final String trackingId, final String sessionId,
                 final SamplingPeriod insurancePeriod, @NonNull final TripDetectionSource tripStartReason, final Context context) {
        trip = new Trip();
        // trip start reason must be "manual" if tracking id is valid and vice-versa (invariant)
        if ((tripStartReason == TripDetectionSource.Manual) == (trackingId == null || trackingId.isEmpty())) {
            ErrorLogger.log(tripStartReason.name() + " trip with invalid tracking id: " + trackingId);
        }
        manualStart = (tripStartReason == TripDetectionSource.Manual);
        trip.trackingId = (trackingId == null) ? "" : trackingId;
        trip.sessionId = (sessionId == null) ? "" : sessionId;
        trip.insurancePeriod = insurancePeriod;
        trip.timestamp = timestamp;
        trip.accelerometerFrequency = SensorConfig.accelerometerFrequency;
        trip.buildNumber = "android-5.10.0";
        trip.deviceMode = "Device";
        trip.deviceVersion = AndroidCompat.API_VERSION;
        trip.deviceType = getDeviceType();
        trip.minDriveSpeedMPS = 2.2351999282836914;
        trip.maxIdleTimeSeconds = 300;
        trip.tripTypeV2 = TripType.Drive;
        trip.tripEndReason = "";
        trip.tripStartReason = tripStartReason;

        appContext = context.getApplicationContext();

        // cache network country of the trip
        trip.countryCode = TripUtil.getNetworkCountry(appContext);

        // Records the installed Google Play services version code, or -1 when that package is not
        // found.
        try {
            trip.playServicesVersion = appContext.getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            trip.playServicesVersion = -1;
        }

        // Must run after the trip fields are set, because the snapshot copies the timestamp, ids
        // and insurance period from trip.
        buildActiveDriveInfo();
    }

    @NonNull
    public static String getDeviceType() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public ActiveDriveInfo buildActiveDriveInfo() {
        ActiveDriveInfo info = new ActiveDriveInfo();
        info.startTimeMillis = trip.timestamp;
        // The drive id is the start time in milliseconds written as a decimal string.
        info.driveId = Long.valueOf(info.startTimeMillis).toString();
        info.distanceMeters = distance;
        info.sessionId = TripUtil.emptyToNull(trip.sessionId);
        info.trackingId = TripUtil.emptyToNull(trip.trackingId);
        info.insurancePeriod = TripUtil.toInsurancePeriod(trip.insurancePeriod);
        info.currentLocation = lastGps == null? null : new LocationPoint(lastGps.smoothedLatitude, lastGps.smoothedLongitude);
        long timestamp = lastGps != null? lastGps.timestamp : 0L;
        // With no fix, the timestamp of 0 makes the age exceed 30 s, so the -1 branch is taken and
        // lastGps is never dereferenced. A fix older than 30 s also gives -1.
        info.currentSpeed = (TimeProvider.getTimestamp() - timestamp) > 30L*1000 ? -1.0 : lastGps.estimatedSpeed;
        activeDriveInfo = info;
        return info;
    }

    public void endTrip(String reason, boolean isValid, DataStore dataStore, final long tripEndTimeMillis) {

        // trip end timestamp
        if (manualStart) {
            trip.timestampEnd = tripEndTimeMillis;
            // no condition of manual trip, mark it valid after end, setting it true here
            trip.isValid = true;
        } else {
            // For non-manual trips, an end time of -1 collapses the trip to zero length and marks
            // it invalid, whatever isValid says.
            if (tripEndTimeMillis == -1) {
                trip.timestampEnd = trip.timestamp;
                trip.isValid = false;
            } else {
                trip.timestampEnd = tripEndTimeMillis;
                trip.isValid = isValid;
            }
        }
        // Example: an end 600000 ms after the start gives a driveTime of 600.0 seconds.
        trip.driveTime = (double) (trip.timestampEnd - trip.timestamp) / 1000.0d;

        if (trip.isValid) {
            trip.distance = TripUtil.computeTripDistance(dataStore, trip);
            // Zero drive time yields -1 instead of dividing by zero.
            trip.averageSpeed = (0.0d != trip.driveTime) ? trip.distance / trip.driveTime : -1.0d;

            ArrayList<GPS> gpsPoints = dataStore.getGpsPointsWithAccuracy(trip.timestamp, trip.timestampEnd, -1, 65);
            SpeedEstimator estimator = new SpeedEstimator(gpsPoints);
            double ninetyNinthPercentileSpeed = estimator.computePercentileSpeed();
            // The percentile speed is stored only when it exceeds the average. Otherwise,
            // including the -1 returned for an empty sample list, maxSpeed becomes -1.
            trip.maxSpeed = ninetyNinthPercentileSpeed > trip.averageSpeed ? ninetyNinthPercentileSpeed : -1.0d;
        } else {
            trip.distance = 0.0d;
            trip.averageSpeed = -1.0d;
            trip.maxSpeed = -1.0d;
        }
        trip.tripEndReason = (reason == null) ? "" : reason;

        // clear active drive info
        activeDriveInfo = null;

        final long dataQueryEndTime = trip.timestampEnd;
        final long dataQueryStartTime = trip.timestamp;
        final int insufficientGpsPointsCount = dataStore.getGpsPoints(dataQueryStartTime,
                dataQueryEndTime, -1).size();
        final long dataCollectionInterval = dataQueryEndTime - dataQueryStartTime;

        GpsUsageEvent.broadcastUsage(appContext,
                GpsUsageEvent.UsageType.inTrip,
                dataCollectionInterval,
                trip.tripStartReason.name(),
                insufficientGpsPointsCount);

        // The second report covers the trip end up to now: with an end of 1000 and a current time
        // of 6000, the interval is 5000 ms and the query spans those same two times.
        final long extraCollectionStartTime = TimeProvider.getTimestamp();
        final long extraCollectionEndTime = trip.timestampEnd;
        int extraInsufficientGpsPointsCount = dataStore.getGpsPoints(extraCollectionEndTime,
                extraCollectionStartTime, -1).size();
        final long extraCollectionInterval = (extraCollectionStartTime - extraCollectionEndTime);

        GpsUsageEvent.broadcastUsage(appContext,
                GpsUsageEvent.UsageType.afterTripEnd,
                extraCollectionInterval,
                trip.tripEndReason,
                extraInsufficientGpsPointsCount);
    }

    public void onLocationUpdate(final GPS gps) {
        maxSpeed = Math.max(maxSpeed, gps.estimatedSpeed);
        boolean isMoving = (gps.estimatedSpeed <= 100.0d) && (gps.estimatedSpeed >=
                2.2351999282836914);
        if (isMoving) {
            lastMovingGps = gps;
        }
        // Distance grows only from the second fix on, measured between smoothed coordinates.
        if (lastGps != null) {
            distance += SdkUtils.haversineDistance(lastGps.smoothedLatitude, lastGps.smoothedLongitude,
                    gps.smoothedLatitude, gps.smoothedLongitude);
        }
        lastGps = gps;
        // refresh the drive info after 20 m of progress or while it has no location yet
        if ((distance - activeDriveInfo.distanceMeters > 20.0d) || (activeDriveInfo.currentLocation == null)) {
            buildActiveDriveInfo();
        }
    }

}
