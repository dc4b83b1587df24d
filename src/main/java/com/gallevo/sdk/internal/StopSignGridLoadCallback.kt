/*
 * Reacts to a stop-sign grid load for its detector. A successful load with a blob makes sure a
 * trip processor is running, adds the decrypted stop-sign data and replays the GPS points buffered
 * while no processor existed. A successful load without a blob, or one arriving after the detector
 * went inactive, shuts the detector down the way onTick does.
 */
package com.gallevo.sdk.internal

import android.util.Base64
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI
import org.cryptonode.jncryptor.AES256JNCryptor
import org.cryptonode.jncryptor.CryptorException
import org.json.JSONException
import org.json.JSONObject

internal class StopSignGridLoadCallback(
  private val detector: StopSignViolationDetector,
  private val grid: StopSignGrid
) : BaseGrid.LoadCallback {

  override fun onLoaded(isSuccess: Boolean) {
    if (isSuccess) {
      val blob = grid.blob
      // Shutdown ends the trip at the current time with DriveTimeout and clears pendingGrids; with
      // active now false, later GPS points are ignored.
      if (!detector.active || blob == null) {
        detector.log("onGridFetch", "stop sign violation detector not enabled or failed to fetch blob")
        val timestamp = TimeProvider.getTimestamp()
        detector.tripProcessor?.endTrip(timestamp, null, TripStopReason.DriveTimeout)
        detector.tripProcessor?.close()
        detector.tripProcessor = null
        detector.active = false
        detector.pendingGrids.clear()
      } else {
        // Only the first usable grid creates a processor; later grids add data to it. The trip
        // starts at the detector's start timestamp rather than now, because the buffered points
        // replayed below precede this load.
        if (detector.tripProcessor == null) {
          val processor = TripProcessor.createTripProcessor(detector.dataStore, detector.scheduler, detector.context)
          val mlModel = cdetectorlibJNI.s7acb02f()
          processor.enableEventDetector(mlModel, detector.prod)
          processor.startTrip(detector.startTimestamp, TripDetectionSource.Auto, null, false, false, false)
          detector.tripProcessor = processor
          detector.log("onGridFetch", "Stop sign detector started")
        }
        detector.tripProcessor?.prepareStopSignData()
        // Falls back to the empty default grid data when the blob cannot be read or decrypted
        val decryptedBlob: String = try {
          val blobJson = JSONObject(String(blob))
          val encryptedData = blobJson.getString(grid.BLOB_DATA_KEY)
          val cryptor = AES256JNCryptor(grid.iterations)
          val decrypted = cryptor.decryptData(
            Base64.decode(encryptedData, Base64.DEFAULT),
            grid.driverId.toCharArray()
          )
          String(decrypted)
        } catch (e: JSONException) {
          SdkLogger.logDebug("StopSignsGrid", "getDecryptedBlob", "Cannot find 'data' key in api response")
          grid.defaultBlobJson.getString(grid.BLOB_DATA_KEY)
        } catch (e: CryptorException) {
          SdkLogger.logDebug("StopSignsGrid", "getDecryptedBlob", "Error in decrypting stop sign blob")
          grid.defaultBlobJson.getString(grid.BLOB_DATA_KEY)
        }
        detector.tripProcessor?.addStopSignData(decryptedBlob, decryptedBlob.length)
        detector.log("onGridFetch", "Stop sign data added for grid: $grid")
        // Replay runs after the stop-sign data is added, so buffered points are checked against
        // it; the window is cleared in both success branches.
        for (gps in detector.gpsWindow.getPoints()) {
          detector.tripProcessor?.processGps(gps)
        }
      }
      detector.gpsWindow.clear()
    } else {
      // Dropping a failed grid lets the next GPS point in that cell start a new load, since onGps
      // skips only cells still listed.
      detector.pendingGrids.remove(grid)
    }
  }
}
