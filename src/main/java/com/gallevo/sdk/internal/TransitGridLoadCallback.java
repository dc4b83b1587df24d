/*
 * Reacts to one grid load for a trip tracker. A failed load only drops the point from the
 * tracker's pending set. A successful load with an active tracker and a non-null blob lazily
 * builds the data source and trip processor, swaps the processor's GIS data for this point's blob,
 * and replays the tracker's buffered GPS fixes. Any other successful load ends the trip with the
 * fix captured at construction. The callback reads and writes the tracker's fields directly rather
 * than going through tracker methods.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cpp.JDataSource;
import com.gallevo.sdk.data.GPS;

/**
 * Handles completion of a grid data fetch for one point. On success it feeds buffered GPS into the
 * trip processor; otherwise it ends the trip.
 */
public class TransitGridLoadCallback implements BaseGrid.LoadCallback{
  public final TripTracker tripTracker;
  public final GisGrid point;
  /**
   * The fix handed to endTrip when the grid cannot be used; the replay uses the tracker's buffer,
   * not this fix.
   */
  public final GPS gps;

  public TransitGridLoadCallback(final TripTracker tripTracker, final GisGrid point, final GPS gps) {
    this.tripTracker = tripTracker;
    this.point = point;
    this.gps = gps;
  }

  @Override
  public void onLoaded(final boolean isSuccess) {
    // On failure the point leaves the pending set, and the GPS buffer is left untouched.
    if (!isSuccess) {
      tripTracker.pendingPoints.remove(point);
      return;
    }

    if (tripTracker.active && point.blob != null) {
      // The processor is created and started lazily on the first usable grid, with the tracker's
      // recorded start time.
      if (tripTracker.tripProcessor == null) {
        // The data source is built on the same store as the processor and is attached before
        // startTrip runs.
        tripTracker.dataSource = new JDataSource(tripTracker.dataStore);
        tripTracker.tripProcessor = TripProcessor.createTripProcessor(tripTracker.dataStore, tripTracker.scheduler,
            tripTracker.context);
        tripTracker.tripProcessor.setDataSource(tripTracker.dataSource);
        tripTracker.tripProcessor.startTrip(tripTracker.startTime, TripDetectionSource.Auto, null, false, false,
            false);
        SdkLogger.logDebug("TransitDetector", "onGridFetch", "Transit detector started");
      }

      // Clears old data first so only this grid's data is loaded.
      tripTracker.tripProcessor.clearGisData();
      tripTracker.tripProcessor.addGisData(point.blob);
      SdkLogger.logDebug("TransitDetector", "onGridFetch", "Gis data added to transit detector: " + point);

      // Replays buffered fixes only after the GIS data is in place.
      for (final GPS gpsLocation : tripTracker.gpsBuffer.getPoints()) {
        tripTracker.tripProcessor.processGps(gpsLocation);
      }

    } else {
      SdkLogger.logDebug("TransitDetector", "onGridFetch",
          "Either transit is disabled or Gis data not added to transit detector for: " + point);
      tripTracker.endTrip(gps);
    }
    // Reached by both success branches, so buffered fixes are never replayed twice.
    tripTracker.gpsBuffer.clear();

  }
}
