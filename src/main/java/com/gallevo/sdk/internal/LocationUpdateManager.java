/*
 * Turns fused location updates into GPS points for a StreamingSpeedEstimator. onLocationStart
 * requests updates on the ZdHandlers looper with the current LocationRequest. onLocationStop
 * clears the estimator buffers and removes updates. Each fix that onLocationChanged accepts is
 * built into a GPS point and passed to processLocation. The two factories differ only in the speed
 * listener, and toGps rebuilds a GPS point with smoothed fields from a LocationState.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.data.GPS;

/**
 * Feeds fused location fixes into a StreamingSpeedEstimator. A fix is accepted only while connected, and
 * only if it is recent and not older than the last accepted one.
 */
public class LocationUpdateManager extends LocationClient implements LocationListener {

  public LocationRequest locationRequest;
  public StreamingSpeedEstimator speedEstimator;
  /**
   * Wall time in milliseconds of the last accepted fix; starting at 0 lets the first fix pass, and
   * a fix with an equal timestamp is still accepted.
   */
  public long lastFixTime;

  public LocationUpdateManager(
      Context context,
      LocationRequest locationRequest,
      StreamingSpeedEstimator speedEstimator) {
    super(context);
    this.locationRequest = locationRequest;
    this.speedEstimator = speedEstimator;
  }

  public static LocationUpdateManager create(
      Context context,
      DataStore dataStore,
      LocationRequest locationRequest) {
    StreamingSpeedEstimator speedEstimator =
        new StreamingSpeedEstimator(new HighFreqEstimatedSpeedListener(dataStore));
    return new LocationUpdateManager(context, locationRequest, speedEstimator);
  }

  /**
   * Same as create, but the estimator reports to an EstimatedSpeedListener.
   */
  public static LocationUpdateManager createAlternate(
      Context context,
      DataStore dataStore,
      LocationRequest locationRequest) {
    StreamingSpeedEstimator speedEstimator =
        new StreamingSpeedEstimator(new EstimatedSpeedListener(dataStore));
    return new LocationUpdateManager(context, locationRequest, speedEstimator);
  }

  @Override
  public void onLocationStart() {
    SdkLogger.logDebug("LocationUpdateManager", "handleStart",
            "Location request interval " + locationRequest.getInterval()
                    + ", fastest " + locationRequest.getFastestInterval()
                    + " power=" + locationRequest.getPriority());

    if (googleApiClient == null) {
      SdkLogger.logDebug("LocationUpdateManager", "handleStart",
              "IllegalState: GoogleApiClient null when starting location updates");
      ErrorLogger.log(
              "IllegalState: GoogleApiClient null when starting location updates");
      return;
    }
      // Fixes arrive on the ZdHandlers looper, which matches the handler-thread check in
      // onLocationChanged.
      GooglePlayApiHelper.attachCallback(LocationServices.FusedLocationApi
              .requestLocationUpdates(googleApiClient, locationRequest,
                      this, ZdHandlers.getLooper()),
              "LocationUpdateManager:requestLocationUpdates");
  }

  @Override
  public void onLocationStop() {
    // Buffers are cleared before the client check, so stopping discards buffered fixes even when
    // removal cannot be requested.
    speedEstimator.initBuffers();
    if (googleApiClient == null) {
      SdkLogger.logDebug("LocationUpdateManager", "handleStop",
              "IllegalState: GoogleApiClient null when stopping location updates");
      ErrorLogger.log(
              "IllegalState: GoogleApiClient null when stopping location updates");
      return;
    }
    GooglePlayApiHelper.attachCallback(LocationServices.FusedLocationApi.removeLocationUpdates(
            googleApiClient, this), "LocationUpdateManager:removeLocationUpdates");
    SdkLogger.logDebug("LocationUpdateManager", "handleStop", "Stopped location updates");
  }

  @Override
  @SuppressLint("NewApi")
  public void onLocationChanged(Location location) {
    SdkUtils.checkHandlerThread();
    if (!connected) {
      return;
    }
    // Dividing nanoseconds by 1,000,000 gives elapsed milliseconds, which are converted to wall
    // time so they compare with getTimestamp.
    long fixTimestamp = TimeProvider.elapsedToWallTime(location.getElapsedRealtimeNanos() / 1000000);
    long currentTimestamp = TimeProvider.getTimestamp();
    // Example: with now at 10,000 and the last fix at 7,000, a fix at 9,000 is kept; 6,900 is out
    // of order, 10,100 lies ahead of now, and 7,500 is 2,500 ms old.
    if (fixTimestamp < lastFixTime ||
        fixTimestamp > currentTimestamp ||
        currentTimestamp - fixTimestamp > 2000 /* 2 seconds */) {
      return;
    }

    lastFixTime = fixTimestamp;

    GPS.Builder builder = new GPS.Builder();
    builder.timestamp = fixTimestamp;
    // The casts truncate, so an altitude of 12.9 m is stored as 12; bearing, accuracy and speed
    // are set only when the Location has them.
    builder.altitude = (int) location.getAltitude();
    builder.latitude = location.getLatitude();
    builder.longitude = location.getLongitude();

    if (location.hasBearing()) {
      builder.course = (int) location.getBearing();
    }
    if (location.hasAccuracy()) {
      builder.horizontalAccuracy = (int) location.getAccuracy();
    }
    if (location.hasSpeed()) {
      builder.rawSpeed = location.getSpeed();
    }
    speedEstimator.processLocation(builder.build());
    SdkLogger.logVerbose("LocationUpdateManager", "onLocationChanged", location.toString());
  }

  /**
   * Only a change of priority is applied; a request that differs only in intervals keeps the
   * current one. When connected, updates are stopped and restarted with the new request; otherwise
   * the request is stored for the next start.
   */
  public void updateRequest(LocationRequest newRequest) {
    if (googleApiClient == null) {
      return;
    }
    if (newRequest.getPriority() != locationRequest.getPriority()) {
      if (googleApiClient.isConnected()) {
        stop();
        locationRequest = newRequest;
        start();
      } else {
        locationRequest = newRequest;
      }
    }
  }

  /**
   * Copies the raw fields of the stored GPS point and adds the LocationState's estimated speed and
   * smoothed coordinates.
   */
  public static GPS toGps(LocationState locationState) {
    GPS currentGps = locationState.location;
    GPS.Builder builder = new GPS.Builder();

    builder.timestamp = currentGps.timestamp;
    builder.altitude = currentGps.altitude;
    builder.latitude = currentGps.latitude;
    builder.longitude = currentGps.longitude;
    builder.course = currentGps.course;
    builder.horizontalAccuracy = currentGps.horizontalAccuracy;
    builder.rawSpeed = currentGps.rawSpeed;

    return builder
        .estimatedSpeed(locationState.estimatedSpeed)
        .smoothedLatitude(locationState.smoothedLatitude)
        .smoothedLongitude(locationState.smoothedLongitude)
        .build();
  }
}
