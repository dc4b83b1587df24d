/*
 * A grid cell whose getBlobName returns a full request URL built from the cell's corner
 * coordinates. It sends no extra request headers and falls back to an empty JSON object as its
 * default blob.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.GPS
import java.nio.charset.StandardCharsets
import java.util.Locale
import okhttp3.Headers

internal open class GisGrid : BaseGrid {
  private val urlTemplate = "https://sdk-api.transit.example/v4/transit_detection?node_type=railway&bbox=%d,%d,%d,%d&response_type=cartesian"
  private val cellSize: Int = 1
  constructor(gps: GPS) : super(gps)
  constructor(gridLat: Long, gridLong: Long, fetchTimestamp: Long, blob: ByteArray?)
      : super(gridLat, gridLong, fetchTimestamp, blob)

  override fun getServerUrl() = "gis"

  override fun getBlobName(): String {
    // The bounding box runs from the cell corner to one cellSize beyond it, longitude first; for
    // gridLong 10 and gridLat 20 it is 10,20,11,21, and Locale.US keeps the digits ASCII.
    val blobName = String.format(Locale.US, urlTemplate, gridLong, gridLat, gridLong + cellSize, gridLat + cellSize)
    return blobName
  }

  override fun getRequestHeaders(): Headers? = null

  override fun defaultBlob() = emptyJsonBytes()

  override fun toString() = MessageUtils.newStringBuilder("GisGrid{gridLat=")
      .append(gridLat)
      .append(", gridLong=").append(gridLong)
      .append('}')
      .toString()

  companion object {
    /**
     * Json object {}.
     */
    @JvmStatic
    fun emptyJsonBytes() = "{}".toByteArray(StandardCharsets.UTF_8)
  }
}
