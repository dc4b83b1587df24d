/*
 * Delivers drive, accident, resume and settings callbacks to the receiver class the app
 * registered. Every notify method first checks that such a class is registered. The drive start,
 * end, analyzed and accident methods also write a record into the callback store, keyed by the
 * trip timestamp, and then broadcast an explicit intent through sendIntent. dispatchIntent takes
 * an intent that was delivered and passes the matching timestamp and type to the store's
 * acknowledgeTripEvent. broadcastPendingCallbacks reads the records returned by the store's select
 * query and sorts them. It then rebuilds each intent from data points in the data store plus the
 * small JSON payload saved with the record.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.AccidentInfo
import com.gallevo.sdk.DriveResumeInfo
import com.gallevo.sdk.DriveStartInfo
import com.gallevo.sdk.LocationPoint
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.PartialTrip
import com.gallevo.sdk.data.Trip
import java.util.ArrayList
import org.json.JSONObject

/**
 * Sends SDK callbacks to the application's registered receiver and stores drive and
 * accident callbacks so that pending ones can be broadcast again.
 */
class CallbackBroadcaster {
  /**
   * True when the preference store holds an app receiver class; every public notify method and the
   * replay do nothing otherwise, so no record is stored either.
   */
  private fun hasReceiverClass(context: Context): Boolean {
    val preferenceStore = SharedPreferenceStore.getInstance(context)
    return preferenceStore.getAppIntentServiceClass() != null
  }

  fun notifyDriveStart(context: Context, trip: Trip, startGps: GPS?) {
    if (hasReceiverClass(context)) {
      val gallevoImpl = GallevoImpl.getInstance(context)
      if (gallevoImpl != null) {
        val callbackStore = gallevoImpl.getDataStore().callbackStore
        // The record is written before the broadcast, and its data keeps only the GPS timestamp,
        // or "{}" when startGps is null, so the start location can be looked up again on replay.
        callbackStore?.storeTripEvent(SdkCallback(trip.timestamp, buildTripData(refGps = startGps), TripEventType.TRIP_START))
      }

      val driveStartInfo = buildDriveStartInfo(trip, startGps)
      val intent = Intent("com.gallevo.sdk.drive_start")
      intent.putExtra("data", driveStartInfo)
      sendIntent(context, intent)
    }
  }

  fun notifyDriveAnalyzed(context: Context, trip: Trip, driverId: String) {
    if (hasReceiverClass(context)) {
      val gallevoImpl = GallevoImpl.getInstance(context)
      if (gallevoImpl != null) {
        val callbackStore = gallevoImpl.getDataStore().callbackStore
        callbackStore?.storeTripEvent(SdkCallback(trip.timestamp, buildTripData(driverId = driverId), TripEventType.TRIP_ANALYZED))
      }
      val intent = SdkUtils.driveAnalyzedIntent(trip, driverId)
      sendIntent(context, intent)
    }
  }

  fun dispatchIntent(intent: Intent) {
    if (intent.action == "com.gallevo.sdk.drive_start") {
      val driveStartInfo = SdkUtils.getDriveStartInfo(intent)
      // driveId was produced from the trip timestamp by buildDriveStartInfo, so parsing it back
      // gives the key the record was stored under; a non-numeric id throws NumberFormatException.
      val timestamp = driveStartInfo.driveId.toLong()
      DataStore.instance?.callbackStore?.acknowledgeTripEvent(timestamp, TripEventType.TRIP_START)
    } else if (intent.action == "com.gallevo.sdk.drive_end") {
      val driveId = SdkUtils.getDriveTimestamp(intent)
      val driverId = intent.getStringExtra("driver_id")
      // End and analyzed acknowledgements go through the store for the driver id carried in the
      // intent, while start and accident ones use DataStore.instance.
      DataStore.getInstance(driverId)?.callbackStore?.acknowledgeTripEvent(driveId.toLong(), TripEventType.TRIP_END)
    } else if (intent.action == "com.gallevo.sdk.drive_analyzed") {
      val driveId = SdkUtils.getDriveTimestamp(intent)
      val driverId = intent.getStringExtra("driver_id")
      DataStore.getInstance(driverId)?.callbackStore?.acknowledgeTripEvent(driveId.toLong(), TripEventType.TRIP_ANALYZED)
    } else if (intent.action == "com.gallevo.sdk.accident") {
      val accidentInfo = SdkUtils.getAccidentInfo(intent)
      val timestamp = accidentInfo.driveId.toLong()
      DataStore.instance?.callbackStore?.acknowledgeTripEvent(timestamp, TripEventType.ACCIDENT)
    }
  }

  /**
   * Broadcasts all pending callbacks to the application.
   */
  fun broadcastPendingCallbacks(context: Context?) {
    context ?: return

    if (!hasReceiverClass(context)) {
      return
    }

    val gallevoImpl = GallevoImpl.getInstance(context)
    if (gallevoImpl != null) {
      val trackerImpl = gallevoImpl.getDataStore()
      val callbackStore = trackerImpl.callbackStore

      // A closed database yields no records, so nothing is replayed instead of the query being
      // run.
      val pendingCallbacks: List<SdkCallback> = if (!callbackStore.database.isOpen) {
        emptyList()
      } else {
        val records = ArrayList<SdkCallback>()
        callbackStore.database.rawQuery(callbackStore.selectQuery, null).use { callbackCursor ->
          while (callbackCursor.moveToNext()) {
            val firedAt = callbackCursor.getLong(callbackCursor.getColumnIndex(callbackStore.firedAtColumn))
            val callbackType = callbackCursor.getString(callbackCursor.getColumnIndex(callbackStore.typeColumn))
            val data = callbackCursor.getString(callbackCursor.getColumnIndex(callbackStore.DATA))
            // valueOf throws IllegalArgumentException if a stored type name does not match a
            // TripEventType constant.
            records.add(SdkCallback(firedAt, data, TripEventType.valueOf(callbackType)))
          }
        }
        records
      }

      // Order the callbacks by trip timestamp, then by callback type.
      for (record in pendingCallbacks.sortedWith(compareBy(TripTimestampSelector, CallbackTypeSelector))) {
        SdkLogger.logDebug(TAG, "broadcastPendingCallbacks", "broadcasting pending callback: Type: ${record.type}, id: ${record.tripTimestamp}")
        when (record.type) {
          TripEventType.TRIP_START -> {
            val partialTrip = JSONObject(record.data)
            val timestamp = record.tripTimestamp
            // The start info is rebuilt from the stored PartialTrip data point at the record's
            // timestamp, not from the Trip object that was passed to notifyDriveStart.
            val refPartialTrip = GallevoImpl.getInstance(context)!!.getDataStore().getDataPointAt(PartialTrip::class.java, timestamp)

            var refGps: GPS? = null
            // The key is absent when the start was recorded without a GPS fix, which leaves
            // startLocation unset in the rebuilt info.
            if (partialTrip.has(gpsTimestampKey)) {
              val refGpsTimestamp = partialTrip.getString(gpsTimestampKey)
              refGps = GallevoImpl.getInstance(context)!!.getDataStore().getDataPointAt(GPS::class.java, refGpsTimestamp.toLong())
            }

            val driveStartIntent = SdkUtils.driveStartIntent(
                buildDriveStartInfo(refPartialTrip, refGps))
            sendIntent(context, driveStartIntent)
          }
          TripEventType.TRIP_END -> {
            // If GallevoImpl is unavailable the intent is null and sendIntent drops it.
            val driveEndIntent = GallevoImpl.getInstance(context)?.let {
              val driverId = parseDriverId(record.data)
              SdkUtils.driveEndIntent(
                  it.getDataStore().getDataPointAt(Trip::class.java, record.tripTimestamp), driverId)
            }
            sendIntent(context, driveEndIntent)
          }
          TripEventType.TRIP_ANALYZED -> {
            val driveAnalyzedIntent = GallevoImpl.getInstance(context)?.let {
              val driverId = parseDriverId(record.data)
              SdkUtils.driveAnalyzedIntent(it.getDataStore().getDataPointAt(Trip::class.java, record.tripTimestamp), driverId)
            }
            sendIntent(context, driveAnalyzedIntent)
          }
          TripEventType.ACCIDENT -> {
            val data = record.data
            val accidentTimestampJson = JSONObject(data)
            val timestamp = record.tripTimestamp
            // The record's own timestamp is the drive id, while the accident event is looked up by
            // the separate accident timestamp saved in the JSON; for example, data with
            // accident_event_timestamp 5000 and tripTimestamp 1000 fetches the Event at 5000 and
            // builds info for drive 1000.
            val firedAt = accidentTimestampJson.getString(accidentTimestampKey).toLong()
            val refEvent = GallevoImpl.getInstance(context)!!.getDataStore().getDataPointAt(Event::class.java, firedAt)
            val accidentInfo = CollisionEventHandler.buildAccidentInfo(context, refEvent, timestamp)
            // org.json removes a key that is put with a null value, so a session id that was null
            // when stored leaves this key absent and the built session id untouched.
            if (accidentTimestampJson.has(accidentSessionIdKey)) {
              accidentInfo.sessionId = accidentTimestampJson.getString(accidentSessionIdKey)
            }
            sendIntent(context, SdkUtils.accidentIntent(accidentInfo))
          }
          else -> {
          }
        }
      }
    }
  }

  /**
   * The receiver class is read again at send time; a null intent or a missing class means nothing
   * is broadcast.
   */
  private fun sendIntent(context: Context, intent: Intent?) {
    if (intent == null) {
      return
    }

    val preferenceStore = SharedPreferenceStore.getInstance(context)
    val appServiceClass = preferenceStore.getAppIntentServiceClass()

    // Deliver the intent explicitly to the receiver class registered by the app.
    appServiceClass?.let {
      // setClass makes the broadcast explicit, so only the registered component receives it.
      intent.setClass(context, it)
      context.sendBroadcast(intent)
    }
  }

  private fun parseDriverId(jsonData: String): String {
    val jsonObject = JSONObject(jsonData)
    // getString throws JSONException when the key is missing; end and analyzed records carry it
    // because their notify methods pass the driver id to buildTripData.
    return jsonObject.getString(driverIdKey)
  }

  fun notifyDriveEnd(context: Context, trip: Trip, driverId: String) {
    if (hasReceiverClass(context)) {
      val gallevoImpl = GallevoImpl.getInstance(context)
      if (gallevoImpl != null) {
        val callbackStore = gallevoImpl.getDataStore().callbackStore
        callbackStore?.storeTripEvent(SdkCallback(trip.timestamp, buildTripData(driverId = driverId), TripEventType.TRIP_END))
      }

      val intent = SdkUtils.driveEndIntent(trip, driverId)
      sendIntent(context, intent)
    }
  }

  /**
   * Resume callbacks are not stored, so broadcastPendingCallbacks never replays them and
   * dispatchIntent has no branch to acknowledge them.
   */
  fun notifyDriveResume(context: Context, trip: Trip, resumeEvent: Event) {
    if (hasReceiverClass(context)) {
      val driveResumeInfo = DriveResumeInfo()
      driveResumeInfo.driveId = trip.timestamp.toString()
      driveResumeInfo.startTimeMillis = trip.timestamp
      driveResumeInfo.trackingId = trip.trackingId.nullIfEmpty()
      driveResumeInfo.sessionId = trip.sessionId.nullIfEmpty()
      driveResumeInfo.driveGapStartTimestampMillis = resumeEvent.timestamp
      driveResumeInfo.driveGapEndTimestampMillis = resumeEvent.timestampEnd
      driveResumeInfo.insurancePeriod = trip.insurancePeriod.toInsurancePeriod()

      val intent = Intent("com.gallevo.sdk.drive_resume")
      intent.putExtra("data", driveResumeInfo)
      sendIntent(context, intent)
    }
  }

  fun notifyAccident(context: Context, accidentInfo: AccidentInfo) {
    if (hasReceiverClass(context)) {
      val gallevoImpl = GallevoImpl.getInstance(context)
      if (gallevoImpl != null) {
        // The record is keyed by the drive id parsed as a Long and keeps the accident timestamp
        // and session id needed to rebuild the info on replay.
        val callbackStore = gallevoImpl.getDataStore().callbackStore

        // Save the accident callback to the DB.
        callbackStore?.storeTripEvent(SdkCallback(
            accidentInfo.driveId.toLong(), JSONObject()
            .put(accidentTimestampKey, accidentInfo.timestampMillis)
            .put(accidentSessionIdKey, accidentInfo.sessionId).toString(), TripEventType.ACCIDENT))
      }

      val intent = Intent("com.gallevo.sdk.accident")
      intent.putExtra("data", accidentInfo)
      sendIntent(context, intent)
    }
  }

  /**
   * Settings callbacks are only broadcast and are never stored.
   */
  fun notifySettingsChanged(context: Context, data: Boolean, warning: Boolean) {
    if (hasReceiverClass(context)) {
      val intent = Intent("com.gallevo.sdk.settings")
      intent.putExtra("data", data)
      intent.putExtra("warning", warning)
      sendIntent(context, intent)
    }
  }

  private fun buildDriveStartInfo(refPartialTrip: Trip, refGps: GPS?): DriveStartInfo {
    val driveStartInfo = DriveStartInfo()
    // driveId is the start timestamp as a string, so 12345 becomes "12345", which dispatchIntent
    // parses back to acknowledge the record.
    driveStartInfo.driveId = refPartialTrip.timestamp.toString()
    driveStartInfo.startTimeMillis = refPartialTrip.timestamp
    driveStartInfo.trackingId = refPartialTrip.trackingId.nullIfEmpty()
    driveStartInfo.sessionId = refPartialTrip.sessionId.nullIfEmpty()
    driveStartInfo.insurancePeriod = refPartialTrip.insurancePeriod.toInsurancePeriod()

    refGps?.let {
      val locationPoint = LocationPoint(it.smoothedLatitude, it.smoothedLongitude)
      driveStartInfo.startLocation = locationPoint
    }

    return driveStartInfo
  }

  /**
   * Builds the JSON payload stored with a record: with neither argument it is "{}", and with both
   * it holds driver_id and gps_timestamp.
   */
  private fun buildTripData(driverId: String? = null, refGps: GPS? = null): String = JSONObject().apply {
    driverId?.let {
      put(driverIdKey, it)
    }
    refGps?.let {
      put(gpsTimestampKey, it.timestamp)
    }
  }.toString()

  companion object {
    private const val TAG = "SdkCallbackManager"
  }

  /**
   * These keys are written by the notify methods and read by broadcastPendingCallbacks, so
   * renaming one leaves existing stored records unreadable.
   */
  private val gpsTimestampKey = "gps_timestamp"

  private val driverIdKey = "driver_id"

  // For Accidents
  private val accidentTimestampKey = "accident_event_timestamp"

  private val accidentSessionIdKey = "accident_session_id"

}
