/*
 * Holds one trip's mutable state: a GPS buffer, pending grid points, the processor and the data
 * source. The constructor marks it active, and endTrip ends and closes the processor with a
 * DriveTimeout reason, then clears everything.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.cpp.JDataSource;
import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.List;

public class TripTracker {

  public final GpsWindow<GPS> gpsBuffer = new GpsWindow<>(120, GPS.class);
  public final List<GisGrid> pendingPoints = new ArrayList<>();
  public final CoroutineConfig scheduler;
  public boolean active;
  public boolean tripEnded;
  public DataStore dataStore;
  public Context context;
  public TripProcessor tripProcessor;
  public JDataSource dataSource;
  public long startTime;

  public TripTracker(
      DataStore datastore, CoroutineConfig scheduler, long startTime, Context context) {
    this.dataStore = datastore;
    this.context = context;
    active = true;
    this.scheduler = scheduler;
    this.startTime = startTime;
  }

  public void endTrip(GPS endingPoint) {
    if (tripProcessor != null) {
      tripProcessor.endTrip(TimeProvider.getTimestamp(), endingPoint, TripStopReason.DriveTimeout);
      // Read before close() so the ended flag comes from the still-open processor.
      tripEnded = tripProcessor.isTripEnded();
      tripProcessor.close();
    }
    // These resets run even without a processor, so any endTrip call deactivates the tracker and
    // empties the pending points.
    tripProcessor = null;
    active = false;
    dataSource = null;
    pendingPoints.clear();
  }
}
