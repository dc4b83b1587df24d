/*
 * Static helpers that turn stored trip data into what is saved, uploaded and scored. getTripTrail
 * pads a stored trail with one GPS fix at each end, and both buildTripSummary and
 * computeTripDistance build on it. buildTripSummary then trims events, trail and speed limit data
 * to one shared byte budget, spending it in that order. scoreTrip builds per-detector event lists
 * for the native scorer and stores the resulting insight once per trip start. saveTrip records a
 * debug timestamp for accident trips before it stores the trip. No state is shared between calls;
 * everything passes through the DataStore and preference store arguments.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoInsurancePeriod;
import com.gallevo.sdk.cdetectorlib.CEventData;
import com.gallevo.sdk.cdetectorlib.CEventDataList;
import com.gallevo.sdk.cdetectorlib.CEventList;
import com.gallevo.sdk.cdetectorlib.CLoggerConfig;
import com.gallevo.sdk.cdetectorlib.CTripInfo;
import com.gallevo.sdk.cdetectorlib.CTripScore;
import com.gallevo.sdk.cdetectorlib.CTripScorer;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.SpeedLimitDataPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.utilities.JLoggerSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers for building, scoring and saving trips.
 */
public class TripUtil {

	/**
	 * Byte budget shared by the events, trail points and speed limit data of one trip summary (192
	 * * 1024).
	 */
	private static final int MAX_UPLOAD_SIZE_BYTES = 196608;

	/**
	 * Maps an exact, case-sensitive reason name to its enum. Unknown names give null, and a null
	 * argument throws, because a switch on a null String does.
	 */
	@Nullable
	public static TripStopReason parseStopReason(@NonNull String reason) {
		// Each case string equals its constant's name(), so for known names this matches
		// TripStopReason.valueOf, but valueOf throws on an unknown name where this returns null.
		switch (reason) {
			case "AutoOff": {
				return TripStopReason.AutoOff;
			}
			case "DriveTimeout": {
				return TripStopReason.DriveTimeout;

			}
			case "FalseDetection": {
				return TripStopReason.FalseDetection;
			}
			case "InvalidTrip": {
				return TripStopReason.InvalidTrip;
			}
			case "LowDisplacement": {
				return TripStopReason.LowDisplacement;
			}
			case "ManualStart":{
				return TripStopReason.ManualStart;
			}
			case "ManualStop": {
				return TripStopReason.ManualStop;
			}
			case "Teardown": {
				return TripStopReason.Teardown;
			}
			case "PartialTrip": {
				return TripStopReason.PartialTrip;
			}
			case "WalkingActivity": {
				return TripStopReason.WalkingActivity;
			}
			case "WalkingDetector": {
				return TripStopReason.WalkingDetector;
			}
			case "MaxTripTime": {
				return TripStopReason.MaxTripTime;
			}
		}
		return null;
	}

	/**
	 * Only the empty string becomes null. Null and whitespace-only strings are returned unchanged.
	 */
	public static String emptyToNull(String reason) {
		// Calling equals on the literal means a null reason reaches no method call and is returned
		// as null.
		return "".equals(reason) ? null : reason;
	}

	public static boolean isFeatureEnabled(Context context) {
		GallevoImpl instance = GallevoImpl.getInstance(context);
		// Real-time driver detection is on when the SDK config enables driver/passenger detection.
		Boolean isFeatureEnabled = instance.getSharedPreferences().getSdkConfig().tripDetection.driverPassengerDetectionEnabled;
		// A missing (null) flag counts as disabled.
		return Boolean.TRUE.equals(isFeatureEnabled);
	}

	/**
	 * @param dataStore  source of the trip trail and GPS points
	 * @param startTime  start time stamp of Trip
	 * @param endTime    end time stamp of Trip
	 * @return           whole Trip Trail
	 */
	public static List<TripTrail> getTripTrail(DataStore dataStore, long startTime,
												long endTime) {
		// The trail list comes straight from the store, and it is this list that gets padded and
		// returned below.
		final List<TripTrail> tripTrails = dataStore.getTripTrails(startTime, endTime, -1);
		GPS lastGpsBeforeStart = null;
		GPS firstGpsAfterEnd = null;

		List<GPS> gpsBeforeStart;
		List<GPS> gpsAfterEnd;
		// With no trail points, both padding searches scan the same GPS window over the whole
		// trip, so one fix may pad both ends.
		if (tripTrails.isEmpty()) {
			// These GPS queries use the same accuracy and limit arguments as
			// computeSpeedLimitQueryPoints; the loops below narrow further to fixes at 30 or less.
			gpsBeforeStart = dataStore.getGpsPointsWithAccuracy(startTime, endTime, -1, 65);
			gpsAfterEnd = gpsBeforeStart;
		} else {
			// The -1 and +1 keep the padding windows strictly outside the trail's first and last
			// timestamps.
			gpsBeforeStart = dataStore.getGpsPointsWithAccuracy(startTime, tripTrails.get(0).timestamp - 1, -1,
					65);
			// For example, trip bounds 0 and 9000 with a trail from 1000 to 5000 give padding
			// windows 0 to 999 and 5001 to 9000.
			gpsAfterEnd = dataStore.getGpsPointsWithAccuracy(tripTrails.get(tripTrails.size() - 1).timestamp + 1, endTime,
					-1, 65);
		}

		// First point before the trip trail with a horizontal accuracy of at most 30.
		for (int i = 0; i < gpsBeforeStart.size(); ++i) {
			// Each scan stops at its first qualifying fix in list order, so the choice depends on
			// the order the store returns; with no qualifying fix, that end stays unpadded.
			if (gpsBeforeStart.get(i).horizontalAccuracy <= 30) {
				lastGpsBeforeStart = gpsBeforeStart.get(i);
				break;
			}
		}

		// Last point after the trip trail with a horizontal accuracy of at most 30.
		for (int i = gpsAfterEnd.size()-1; i >= 0; --i) {
			if (gpsAfterEnd.get(i).horizontalAccuracy <= 30) {
				firstGpsAfterEnd = gpsAfterEnd.get(i);
				break;
			}
		}

		// The list is extended in place: at most one point goes in front and one at the end, so it
		// must be mutable.
		if (lastGpsBeforeStart != null) {
			// getTripTrailPoint turns the chosen fix into a trail point, so padding points have
			// the trail's type but come from GPS, not from the TripTrail table.
			TripTrail tripTrailLastPointBeforeStart = TripTrail.getTripTrailPoint(lastGpsBeforeStart);
			tripTrails.add(0, tripTrailLastPointBeforeStart);
		}

		if (firstGpsAfterEnd != null) {
			TripTrail tripTrailFirstPointAfterEnd = TripTrail.getTripTrailPoint(firstGpsAfterEnd);
			tripTrails.add(tripTrailFirstPointAfterEnd);
		}

		// The result holds the stored trail plus zero, one or two padding points.
		return tripTrails;
	}

	/**
	 * Null, or any period without a public counterpart, gives null.
	 */
	public static GallevoInsurancePeriod toInsurancePeriod(SamplingPeriod samplingPeriod) {
		// Null is checked first because a switch on a null enum throws.
		if (samplingPeriod == null) {
			return null;
		}
		switch (samplingPeriod) {
			case Period1: return GallevoInsurancePeriod.Period1;
			case Period2: return GallevoInsurancePeriod.Period2;
			case Period3: return GallevoInsurancePeriod.Period3;
		}
		return null;
	}

	/**
	 * Returns one past the end of the phone tap found first in the descending list, so the result
	 * lies strictly after that event. Returns startTimestamp if the range holds no phone tap.
	 */
	public static long getTimestampAfterLastEvent(DataStore dataStore, long startTimestamp,
			long endTimestamp) {
		Event lastEvent = null;
		// DESC order puts the latest events first, so the first PhoneTap met is taken and the scan
		// stops there.
		List<Event> events = dataStore.queryDataPoints(Event.class, startTimestamp,
				endTimestamp, -1, DataStore.SortOrder.DESC);
		// Latest phone tap event in the range.
		for (Event event : events) {
			if (event.eventType == EventType.PhoneTap) {
				lastEvent = event;
				break;
			}
		}
		// Example: a latest tap ending at 7000 gives 7001, so a range starting there begins after
		// that tap.
		return lastEvent != null ? lastEvent.timestampEnd + 1 : startTimestamp;
	}

	/**
	 * Only a mount fraction of at least 0.8 counts as mounted: 0.8 gives Mount, 0.79 gives
	 * Unknown. This never reports an unmounted state.
	 */
	@NonNull
	public static MountState getMountType(Trip trip) {
		final double mountTypeNegationfraction = 0.8;
		return trip.mountFraction >= mountTypeNegationfraction ? MountState.Mount :
				MountState.Unknown;
	}

	/**
	 * Builds one sample for each consecutive pair of speed-limit-marked trail points. Both
	 * timestamps must match a GPS timestamp exactly. At most (marked points - 1) samples result.
	 */
	public static List<SpeedLimitSample> computeSpeedLimitQueryPoints(DataStore dataStore,
			long timestampStart, long timestampEnd, final List<TripTrail> tripTrail) {
		// Filter out Trip trial points marked for Speed limit
		List<TripTrail> speedLimitMarkedTripTrail = new ArrayList<>();
		// Marked points keep trail order, so each pair below is two successive marked points,
		// which may have unmarked trail points between them.
		for (TripTrail tripTrailPoint : tripTrail) {
			if (tripTrailPoint.isSpeedLimitPoint) {
				speedLimitMarkedTripTrail.add(tripTrailPoint);
			}
		}

		// Get GPS and only store timestamps to speed up binary search.
		List<GPS> gpsList = dataStore.getGpsPointsWithAccuracy(timestampStart, timestampEnd, -1, 65);
		// gpsTimestamp mirrors gpsList index for index, so a search hit indexes straight into
		// gpsList.
		List<Long> gpsTimestamp = new ArrayList<>();
		for (int i = 0; i < gpsList.size(); ++i) {
			gpsTimestamp.add(gpsList.get(i).timestamp);
		}

		List<SpeedLimitSample> result = new ArrayList<>();
		// Counts skipped pairs, not points: one unmatched marked point in the middle of the list
		// spoils two pairs.
		int numMismatchIndex = 0;
		// Starting at 1 pairs each marked point with the one before it; zero or one marked point
		// gives an empty result.
		for (int i = 1; i < speedLimitMarkedTripTrail.size(); ++i) {
			TripTrail pt1 = speedLimitMarkedTripTrail.get(i-1);
			TripTrail pt2 = speedLimitMarkedTripTrail.get(i);

			// binarySearch needs gpsTimestamp sorted ascending, so getGps must return points in
			// time order. A negative result means no exact match.
			int index1 = Collections.binarySearch(gpsTimestamp, pt1.timestamp);
			int index2 = Collections.binarySearch(gpsTimestamp, pt2.timestamp);

			// Pick any GPS that's between pt1 and pt2. If there's none, just skip.
			if (index1 <= -1 || index2 <= -1) {
				// A pair with either end unmatched is counted and skipped; the count is reported
				// once after the loop.
				++numMismatchIndex;
				continue;
			}
			// The GPS fix midway between the two matches is used. For example, indices 4 and 9
			// give 6.
			int minIndex = (index1 + index2) / 2;
			if (minIndex >= gpsList.size()) {
				continue;
			}

			GPS gpsPt = gpsList.get(minIndex);

			SpeedLimitSample spInfo = new SpeedLimitSample();
			// The sample is keyed to the earlier point of the pair.
			spInfo.beginTimestamp = pt1.timestamp;
			// Position and speed come from the midway fix's smoothed values, while the course
			// below uses the two trail points' own coordinates.
			spInfo.latitude = gpsPt.smoothedLatitude;
			spInfo.longitude = gpsPt.smoothedLongitude;
			spInfo.rawSpeed = gpsPt.estimatedSpeed;
			// Initial bearing from pt1 to pt2, in degrees within [0, 360).
			double lat1 = Math.toRadians(pt1.latitude);
			double lat2 = Math.toRadians(pt2.latitude);
			double deltaLon = Math.toRadians(pt2.longitude - pt1.longitude);
			// For example, pt1 at latitude 0, longitude 0 and pt2 at latitude 0, longitude 1 give
			// x = 0 and y > 0, so atan2 yields 90 degrees, due east; the bearing runs clockwise
			// from north.
			double y = Math.sin(deltaLon) * Math.cos(lat2);
			double x = Math.sin(lat2) * Math.cos(lat1) - Math.cos(deltaLon) * (Math.cos(lat2) * Math.sin(lat1));
			// Adding 360 before the modulo maps atan2's (-180, 180] onto [0, 360), so -90 becomes
			// 270. The int cast truncates fractions.
			spInfo.course = (int) ((Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0);
			result.add(spInfo);
		}
		// The same message goes to both the debug log and ErrorLogger, once per call whatever the
		// count.
		if (numMismatchIndex > 0) {
			String nonMatchedPt = "Speed limit marked pts in Trip Trail don't match GPS timestamp: "
					+ numMismatchIndex;
			SdkLogger.logDebug("SpeedLimitQueryPointGenerator", "computeSpeedLimitQueryPoints",
					nonMatchedPt);
			ErrorLogger.log(nonMatchedPt);
		}
		return result;
	}

	/**
	 * The trimming blocks must keep this order: the trail budget reads the bytesUsed left by the
	 * events, and the speed limit check reads both totals.
	 */
	public static TripSummary buildTripSummary(Trip trip, DataStore dataStore) {
		TripSummary tripSummary = new TripSummary();

		tripSummary.timestamp = trip.timestamp;
		tripSummary.trip = trip;
		tripSummary.tripSummaryVersion = trip.version;
		// Events are read with the final flag false here, while scoreTrip reads the same range
		// with true.
		tripSummary.events = dataStore.getEvents(trip.timestamp, trip.timestampEnd, -1, false);
		// The padding fixes added by getTripTrail count against the upload budget like stored
		// trail points.
		tripSummary.tripTrail = getTripTrail(dataStore, trip.timestamp, trip.timestampEnd);
		// Insight and speed limit data are keyed by the trip start alone, so the range is start to
		// start with a limit of 1.
		List<TripInsight> tripInsight = dataStore.getTripInsights(trip.timestamp, trip.timestamp, 1);
		// An empty result leaves tripInsight null, for example before scoreTrip has stored an
		// insight for this start time.
		tripSummary.tripInsight = tripInsight.isEmpty() ? null : tripInsight.get(0);

		List<SpeedLimitDataPoint> speedLimitData = dataStore
				.getSpeedLimitDataPoints(trip.timestamp, trip.timestamp, 1);
		tripSummary.speedLimitData = speedLimitData.isEmpty() ? null : speedLimitData.get(0).speedLimitData;

		ArrayList<DetectorInfo> detectorInfos = dataStore
				.getDataPoints(DetectorInfo.class, trip.timestamp, trip.timestampEnd, -1);
		// Duplicates collapse by DetectorInfo equality. The prod and non-prod lists follow set
		// iteration order, not time order.
		Set<DetectorInfo> uniqueDetectorInfos = new HashSet<>(detectorInfos);
		// Each unique entry lands in exactly one of the two lists, split on isProd.
		ArrayList<DetectorInfo> prodDetectorInfos = new ArrayList<>();
		ArrayList<DetectorInfo> nonProdDetectorInfos = new ArrayList<>();
		for (DetectorInfo detectorInfo : uniqueDetectorInfos) {
			if(detectorInfo.isProd) {
				prodDetectorInfos.add(detectorInfo);
			} else {
				nonProdDetectorInfos.add(detectorInfo);
			}
		}
		tripSummary.prodDetectors = prodDetectorInfos;
		tripSummary.nonProdDetectors = nonProdDetectorInfos;

		// Both totals start at 0, so a null event list or an empty trail leaves the whole budget
		// to what follows.
		int bytesUsed = 0;
		int trailBytesUsed = 0;
		// Make a best effort to reduce size of events uploaded. We are starting from top of the
		// event list and sacrificing events at the bottom of the list.
		if (tripSummary.events != null)
		{
			List<Event> restrictedEvents = new ArrayList<>();
			for (int i = 0; i < tripSummary.events.size(); ++i) {
				// Accidents are kept beyond the event count limit.
				Event event = tripSummary.events.get(i);
				// Events beyond the count limit are skipped unless they are accidents. Accidents
				// are measured with their own upload size.
				if (i < tripSummary.getMaxNumEventsToUpload() ||
						event.eventType == EventType.Accident) {
					int sizeOfEvent = (event.eventType == EventType.Accident) ?
							event.uploadSizeBytesForAccident() : event.uploadSizeBytes();
					// The first event that does not fit ends the loop, even if later, smaller
					// events would fit. A null event list stays null.
					if ((bytesUsed + sizeOfEvent) <= MAX_UPLOAD_SIZE_BYTES) {
						bytesUsed += sizeOfEvent;
						restrictedEvents.add(event);
					} else {
						break;
					}
				}
			}
			// Example: event sizes 120000, 90000 and 5000 keep only the first, since 120000 +
			// 90000 exceeds 196608 and the loop ends before the 5000.
			tripSummary.events = restrictedEvents;
		}

		// Drop evenly spaced trail points to stay within the upload size limit.
		if (tripSummary.tripTrail != null && !tripSummary.tripTrail.isEmpty()) {
			List<TripTrail> restrictedTripTrailPoints = new ArrayList<>();
			// Every point is assumed to cost as much as the first one. For example, 100000 bytes
			// left at 50 bytes per point allows 2000 points.
			int maxNumPoints = (MAX_UPLOAD_SIZE_BYTES - bytesUsed) / tripSummary.tripTrail.get(0).uploadSizeBytes();
			// With no room left, the trail becomes an empty list.
			if (maxNumPoints > 0) {
				// The count is then capped by the summary's trail limit; for example, 2000
				// affordable points with a cap of 1500 gives 1500.
				maxNumPoints = (maxNumPoints < tripSummary.getMaxNumTripTrailsToUpload()) ? maxNumPoints :
						tripSummary.getMaxNumTripTrailsToUpload();
				// Example: 100 points with a cap of 60 gives numRemove 40 and removeStep 100 / 41
				// = 2. Points with odd i are dropped until 40 are gone. A numRemove of zero or
				// less keeps every point.
				int numRemove = tripSummary.tripTrail.size() - maxNumPoints;
				int removeStep = 0;
				if (numRemove > 0) {
					// Inside this block maxNumPoints is at least 1, so numRemove + 1 never exceeds
					// the trail size and removeStep is at least 1 whenever points must go.
					removeStep = tripSummary.tripTrail.size() / (numRemove + 1);
				}
				int numRemoved = 0;
				// The loop walks the whole trail even after numRemove is reached, keeping every
				// later point and adding its size.
				for (int i = 0; i < tripSummary.tripTrail.size(); i++) {
					TripTrail point = tripSummary.tripTrail.get(i);
					// Do not remove the first and the last point of the tripTrailList.
					if ((i == 0) || (i == tripSummary.tripTrail.size() - 1) ||
							(numRemoved >= numRemove || removeStep == 0 || ((i + 1) % removeStep) != 0)) {
						// Only the points kept count toward trailBytesUsed, which bounds the speed
						// limit data below.
						trailBytesUsed += point.uploadSizeBytes();
						restrictedTripTrailPoints.add(point);
					} else {
						numRemoved++;
					}
				}
			}
			tripSummary.tripTrail = restrictedTripTrailPoints;
		}
		if (tripSummary.speedLimitData != null) {
			// Speed limit data is dropped when its length reaches or exceeds the bytes still free.
			if (tripSummary.speedLimitData.length >= MAX_UPLOAD_SIZE_BYTES - (bytesUsed + trailBytesUsed)) {
				tripSummary.speedLimitData = null;
			}
		}
		return tripSummary;
	}

	/**
	 * Scores a trip only when no insight is stored for its start time. An existing insight is
	 * never recomputed.
	 */
	public static void scoreTrip(Context applicationContext, Trip trip, DataStore dataStore) {
		// This is the same start-to-start lookup with limit 1 as in buildTripSummary, so the
		// insight saved below is the one a summary picks up.
		List<TripInsight> solutionTripInsight =
				dataStore.getTripInsights(trip.timestamp, trip.timestamp, 1);
		if (solutionTripInsight.isEmpty()) {
			// Fetch Items
			List<Event> scoreEvents = dataStore
					.getEvents(trip.timestamp, trip.timestampEnd, -1, true);
			SharedPreferenceStore sharedPreferencesStore =
					SharedPreferenceStore.getInstance(applicationContext.getApplicationContext());
			SdkConfig sdkConfig = sharedPreferencesStore.getSdkConfig();
			// Only detectors that SdkUtils returns for the config's event detection settings are
			// candidates; the switch then checks each type against the detector states built by
			// EventDetectorManager.
			List<EnabledEventDetector> enabledEvents = SdkUtils.getEnabledEvents(sdkConfig.eventDetection);

			List<String> enabledEventDetectorIds = new ArrayList<>();
			for (EnabledEventDetector eventDetector : enabledEvents) {
				boolean isEventTypeEnabled = false;
				// Event types not listed here stay disabled and are never scored.
				switch (eventDetector.eventType) {
					case HardBrake: {
						// The detector state map is rebuilt on every loop pass, once for each
						// listed detector, and the Boolean looked up is unboxed into
						// isEventTypeEnabled.
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.HARD_BRAKE);
						break;
					}
					case AggressiveAcceleration: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.AGGRESSIVE_ACCELERATION);
						break;
					}
					case OverSpeeding: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.SPEEDING);
						break;
					}
					// Hard turns are scored only when both turn counts are non-negative.
					case HardTurn: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.HARD_TURN) &&
								trip.numLeftTurns >= 0 &&
								trip.numRightTurns >= 0;
						break;
					}
					case PhoneUse: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.PHONE_HANDLING);
						break;
					}
					case StopSignViolation: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.STOP_SIGN_VIOLATION);
						break;
					}
					case PhoneTap: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.PHONE_SCREEN_INTERACTION);
						break;
					}
					case Accident: {
						isEventTypeEnabled = EventDetectorManager
								.buildDetectorStates(applicationContext)
								.get(GallevoEventType.COLLISION);
						break;
					}
				}
				// Only prod detectors whose event type is enabled contribute events.
				if (isEventTypeEnabled && Boolean.TRUE.equals(eventDetector.isProd)) {
					enabledEventDetectorIds.add(eventDetector.eventDetectorId);
				}
			}

			// Build Score Events List
			CEventDataList eventDataList = new CEventDataList();
			// One CEventData is added per id even when no stored event matches, so a detector may
			// reach the scorer with an empty list; a repeated id would add its events twice.
			for (String detectorId : enabledEventDetectorIds) {
				CEventData eventData = new CEventData();
				eventData.setDetectorId(detectorId);
				// The true flag follows the SWIG convention that the Java wrapper owns the native
				// list and frees it.
				CEventList eventList = new CEventList(cdetectorlibJNI.new_CEventList__SWIG_0(), true);
				// Events are grouped by detector id. Events from detectors not in the enabled list
				// are left out of the score.
				for (Event event : scoreEvents) {
					if(!detectorId.equals(event.eventDetectorId))  {
						continue;
					}
					// Each matching Event is wrapped in a NativeEvent before it enters the native
					// list.
					eventList.add(new NativeEvent(event));
				}
				eventData.setEvents(eventList);
				eventDataList.add(eventData);
				SdkLogger.logDebug("GallevoScorer", "calculateTripScore",
						"Added " + eventData.getEvents().size() + " events for detector_id: "
								+ eventData.getDetectorId() + " to eventDataList.");
			}

			// Compute Score
			CTripInfo tripInfo = new CTripInfo();
			// Trip fields go onto the native trip info as stored; distance and non-idle time pass
			// through without unit conversion.
			tripInfo.setCountryCode(trip.countryCode);
			tripInfo.setDistance(trip.distance);
			tripInfo.setNonIdleTimeMillisecond(trip.nonIdleTimeMillis);
			// The turn counts are narrowed to short, so counts above 32767 wrap.
			tripInfo.setNumTotalLeftTurns((short)trip.numLeftTurns);
			tripInfo.setNumTotalRightTurns((short)trip.numRightTurns);
			// A new scorer and config are built on every call; nothing is cached between trips.
			CTripScorer.Config config = new CTripScorer.Config();
			// The native scorer logs through JLoggerSink at the SDK's default log level.
			config.setLoggerConfig(new CLoggerConfig(SdkLogger.getDefaultLogLevel(), JLoggerSink.instance));
			CTripScorer tripscorer = new CTripScorer(config);
			CTripScore tripScoreResponse = tripscorer.computeTripScore(tripInfo, eventDataList);

			// Create TripInsight
			TripInsight tripInsight = new TripInsight(tripScoreResponse.getOverallScore(),
					EventManagerUtil.toPublicStarRating(tripScoreResponse.getOverallRating()),
					tripScoreResponse.getHardBrakeScore(),
					EventManagerUtil.toPublicStarRating(tripScoreResponse.getHardBrakeRating()),
					tripScoreResponse.getAccelerationScore(),
					EventManagerUtil.toPublicStarRating(tripScoreResponse.getAccelerationRating()),
					tripScoreResponse.getSpeedingScore(),
					EventManagerUtil.toPublicStarRating(tripScoreResponse.getSpeedingRating()),
					tripScoreResponse.getPhoneUseScore(),
					EventManagerUtil.toPublicStarRating(tripScoreResponse.getPhoneUseRating()),
					tripScoreResponse.getAdditionalScore(),
					trip.timestamp);

			SdkLogger.logDebug("GallevoScorer", "calculateTripScore", "Created %s",
					tripInsight.toString());
			// Save Trip Insight
			SdkLogger.logDebug("CentralDataStore", "saveTripInsight",
					"Saving tripInsight: " + tripInsight.toString());
			dataStore.savePoint(tripInsight);
			// The store is marked dirty only after the insight is saved.
			dataStore.setDirty(true);
		}
	}

	/**
	 * Sums the haversine distances between consecutive points, including the GPS points that pad
	 * each end of the trail. Fewer than two points give 0.
	 */
	public static double computeTripDistance(DataStore dataStore, Trip trip) {
		final List<TripTrail> points = getTripTrail(dataStore, trip.timestamp, trip.timestampEnd);
		double distance = 0;
		for (int i = 1; i < points.size(); ++i) {
			// Three points give two legs, d(p0, p1) + d(p1, p2); units are whatever
			// SdkUtils.haversineDistance returns.
			double d = SdkUtils.haversineDistance(points.get(i - 1).latitude, points.get(i - 1).longitude,
					points.get(i).latitude, points.get(i).longitude);
			distance += d;
		}
		return distance;
	}

	/**
	 * Returns an empty string when there is no telephony service. The result may still be empty if
	 * neither network nor SIM reports a country.
	 */
	public static String getNetworkCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "";
		}
		String countryCode = tm.getNetworkCountryIso();

		// The network ISO code wins; the SIM code is read only when the network code is empty.
		if (countryCode.isEmpty()) {
			countryCode = tm.getSimCountryIso();
		}
		// Locale.US keeps lowercasing independent of the device locale, such as Turkish dotted and
		// dotless i.
		return countryCode.toLowerCase(Locale.US);
	}

	/**
	 * Returns null when there is no SDK instance or the trip was not auto-started.
	 */
	public static TripDetectionSdkConfig getAutoStartPreference(@NonNull Trip trip, Context context) {

		GallevoImpl instance = GallevoImpl.getInstance(context);
		if (instance == null) {
			return null;
		}
		// A manual start also gives null, so a null result does not tell a missing instance from a
		// manual trip.
		if (trip.isAutoStart()) {
			SdkConfig sdkConfig = instance.getSharedPreferences().getSdkConfig();
			return sdkConfig.tripDetection;
		}
		return null;
	}

	/**
	 * Marks trips with a prod, non-mock accident. Failing that, it marks trips with a
	 * high-confidence near accident, and near accidents are not filtered by prod.
	 */
	private static void setDebugTimestampOnAccident(SharedPreferenceStore sharedPreferenceStore, Trip trip, DataStore dataStore) {
		boolean accidentFound = false;
		List<Event> events = dataStore
				.getEventsOfType(trip.timestamp, trip.timestampEnd, EventType.Accident, -1);
		for (Event event: events) {
			// ignore dev accidents in prod.
			if (!event.prod) {
				continue;
			}

			if (EventManagerUtil.isMockCollision(event)) {
				continue;
			}

			// otherwise we have a prod accident.
			accidentFound = true;
			break;
		}

		if (!accidentFound) {
			// The near accident query runs only when no accident qualified, and it checks only
			// confidence.
			events = dataStore.getEventsOfType(trip.timestamp, trip.timestampEnd,
					EventType.NearAccident, -1);
			for (Event event : events) {
				if (EventManagerUtil.isHighConfidenceNearAccident(event)) {
					accidentFound = true;
					break;
				}
			}
		}

		// The stored value is the current time, not the trip end that is logged.
		if (accidentFound) {
			SdkLogger.logDebug("TripUtil", "setDebugTimestampOnAccident",
					"Set debug timestamp on accident : %d", trip.timestampEnd);
			// Remember the time at which an accident trip was saved.
			sharedPreferenceStore.setDebugTimestamp(TimeProvider.getTimestamp());
		}
	}

	/**
	 * The debug timestamp is set before the trip is written.
	 */
	public static void saveTrip(SharedPreferenceStore sharedPreferenceStore, DataStore dataStore,
								Trip trip) {

		// Running first means the debug timestamp is already stored even if savePoint below
		// throws.
		setDebugTimestampOnAccident(sharedPreferenceStore, trip, dataStore);

		SdkLogger.logDebug("CentralDataStore", "saveTripPoint", "Saving Trip: " +
				trip.timestamp + '.' + trip.timestampEnd);
		// Save the trip.
		dataStore.savePoint(trip);
	}
}
