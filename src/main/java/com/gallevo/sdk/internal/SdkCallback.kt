/*
 * Holds one trip event: trip timestamp, data string and event type.
 */
package com.gallevo.sdk.internal

data class SdkCallback(
  val tripTimestamp: Long,
  val data: String,
  val type: TripEventType
)
