/*
 * Describes one stop-sign grid cell for BaseGrid loading. It is built either from a live GPS
 * point, which the request URL needs, or from stored coordinates, timestamp and blob with no
 * point. The driver id serves as both the request token header and the password for the blob
 * encryption that StopSignGridLoadCallback reverses.
 */
package com.gallevo.sdk.internal

import android.util.Base64
import com.gallevo.sdk.data.GPS
import java.util.Locale
import okhttp3.Headers
import org.cryptonode.jncryptor.AES256JNCryptor
import org.json.JSONObject

internal class StopSignGrid : BaseGrid {

  private val requestTokenHeader = "X-Request-Token"
  /**
   * Must match on encrypt and decrypt; StopSignGridLoadCallback reads this same value.
   */
  val iterations = 1000
  val BLOB_DATA_KEY = "data"
  val defaultBlobJson: JSONObject = JSONObject().put(BLOB_DATA_KEY, "[]")

  val driverId: String
  val gps: GPS?

  constructor(gps: GPS, driverId: String) : super(gps) {
    this.driverId = driverId
    this.gps = gps
  }

  constructor(
    gridLat: Long,
    gridLong: Long,
    timestamp: Long,
    blob: ByteArray?,
    driverId: String
  ) : super(gridLat, gridLong, timestamp, blob) {
    this.driverId = driverId
    this.gps = null
  }

  override fun getBlobName(): String {
      if (gps == null) {
        SdkLogger.logDebug("StopSignsGrid", "getUrlForGrid", "Cannot build stop sign url with null gps point")
      }
      // Longitude comes before latitude, each with seven decimals. Only the GPS constructor sets
      // gps, so grids built from stored data log and format without a point.
      val encodedUrl = String.format(
        Locale.US,
        "https://sdk-api.telematics.example/v1/stop_signs?pt=%.7f,%.7f",
        gps?.longitude,
        gps?.latitude
      )
      return encodedUrl
  }

  override fun getRequestHeaders(): Headers = Headers.of(requestTokenHeader, driverId)

  override fun getServerUrl(): String = "stop_sign"

  override fun defaultBlob(): ByteArray {
    val blobData = defaultBlobJson.getString(BLOB_DATA_KEY).toByteArray()
    val cryptor = AES256JNCryptor(iterations)
    // Gives the same shape the load callback decrypts, {"data": Base64 of the encrypted "[]"}, so
    // an empty stop-sign list goes through the normal decrypt path.
    val encryptedBlob = cryptor.encryptData(blobData, driverId.toCharArray())
    val blobString = String(Base64.encode(encryptedBlob, Base64.DEFAULT))
    return JSONObject()
      .put(BLOB_DATA_KEY, blobString)
      .toString()
      .toByteArray()
  }

  override fun toString(): String {
    return "StopSignsGrid{" +
      "gridLat=" + gridLat +
      ", gridLong=" + gridLong +
      '}'
  }
}
