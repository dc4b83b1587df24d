/*
 * Watches GPS during a drive for stop-sign violations. Until a trip processor exists, points are
 * buffered. Each new grid cell triggers one stop-sign grid load, and the load callback starts the
 * processor and replays the buffer. onTick ends the trip and deactivates the detector, after which
 * GPS input is ignored.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Motion

internal class StopSignViolationDetector(
  val context: Context,
  val driverId: String,
  val scheduler: CoroutineConfig,
  dataStore: DataStore,
  startTimestamp: Long,
  prod: Boolean
) : TripDataHandler(dataStore, startTimestamp, prod) {

  var tripProcessor: TripProcessor? = null
  val gpsWindow = GpsWindow<GPS>(120, GPS::class.java)
  val pendingGrids = arrayListOf<StopSignGrid>()
  var active: Boolean = true

  fun log(
    methodName: String,
    logMessage: String
  ) {
    SdkLogger.logDebug("StopSignViolationDetector", methodName, logMessage)
  }

  override fun onGps(gps: GPS) {
    if (!active) {
      return
    }

    val tripProcessor = this.tripProcessor
    if (tripProcessor != null) {
      tripProcessor.processGps(gps)
    } else {
      gpsWindow.add(gps)
    }

    val lat = gps.latitude
    val lon = gps.longitude
    // Cells are whole-degree floors, so negative values round down: lat 37.7, lon -122.4 gives
    // cell (37, -123).
    val gridLat = Math.floor(lat).toLong()
    val gridLon = Math.floor(lon).toLong()

    // pendingGrids keeps loaded grids as well as in-flight ones, so each cell is requested once
    // unless its load fails.
    val inProgress = pendingGrids.any { it.gridLat == gridLat && it.gridLong == gridLon }
    if (!inProgress) {
      val grid = StopSignGrid(gps, driverId)
      pendingGrids.add(grid)
      val prefApp = SharedPreferenceStore.getInstance(context).configuration
      // The stored configuration must be present here, or !! throws.
      grid.loadOrFetch(context, dataStore.getStopSignGridCache(), scheduler, prefApp!!.sdkKey, StopSignGridLoadCallback(this, grid))
    }
  }

  override fun onMotion(point: Motion) {}

  override fun onTick(timestamp: Long) {
    tripProcessor?.endTrip(timestamp, null, TripStopReason.DriveTimeout)
    tripProcessor?.close()
    tripProcessor = null
    active = false
    pendingGrids.clear()
  }
}
