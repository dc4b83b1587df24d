/*
 * Function object returning an SdkCallback's tripTimestamp, for any (SdkCallback) -> Long
 * parameter.
 */
package com.gallevo.sdk.internal

object TripTimestampSelector : (SdkCallback) -> Long {
  override fun invoke(obj: SdkCallback): Long = obj.tripTimestamp
}
