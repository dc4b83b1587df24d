/*
 * Bundles a trip with everything uploaded alongside it and turns the bundle into nested maps for
 * upload. asMapForUpload starts from the base data point's map. It then adds each part, converted
 * by that part's own asMapForUpload or by Uploads.maps, and putIfNotNull skips any null result.
 * The two caps are only exposed through their getters.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

import java.util.List;
import java.util.Map;

/**
 * A trip with its events, trail, score, speed limit data and detectors, as uploaded. Built by
 * TripUtil.buildTripSummary, not stored.
 */
public class TripSummary extends DataPoint {

    private static final int MAX_NUM_EVENTS_TO_UPLOAD = 1000;
    private static final int MAX_NUM_TRIP_TRAILS_TO_UPLOAD = 5000;

    public Trip trip;
    public int tripSummaryVersion;
    public List<Event> events;
    public List<TripTrail> tripTrail;
    public TripInsight tripInsight;
    public byte[] speedLimitData;
    public List<DetectorInfo> prodDetectors;
    public List<DetectorInfo> nonProdDetectors;
    public Boolean summaryOnly;
    public String experimentId;

    public int getMaxNumEventsToUpload() {
        return MAX_NUM_EVENTS_TO_UPLOAD;
    }

    public int getMaxNumTripTrailsToUpload() {
        return MAX_NUM_TRIP_TRAILS_TO_UPLOAD;
    }

    /**
     * Adds the trip, insight, lists and speed limit data as nested maps and lists; null parts are
     * left out.
     */
    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> map = super.asMapForUpload();
        // trip and tripInsight are checked before asMapForUpload is called on them, so a null part
        // is left out instead of failing.
        putIfNotNull(map, "trip", trip == null ? null : trip.asMapForUpload());
        putIfNotNull(map, "events", Uploads.maps(events));
        putIfNotNull(map, "tripTrail", Uploads.maps(tripTrail));
        putIfNotNull(map, "tripInsight", tripInsight == null ? null : tripInsight.asMapForUpload());
        // The speed limit bytes go in as the array itself, not as a nested map.
        putIfNotNull(map, "speedLimitData", speedLimitData);
        putIfNotNull(map, "prodDetectors", Uploads.maps(prodDetectors));
        putIfNotNull(map, "nonProdDetectors", Uploads.maps(nonProdDetectors));
        // summaryOnly is a Boolean, so null leaves the key out while false is still sent.
        putIfNotNull(map, "summaryOnly", summaryOnly);
        return map;
    }

    static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * TripUtil sizes the events and trail when it builds the summary; this counts the
     * summary's own fields.
     */
    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 16 bytes, plus the experiment id.
        return 16 + Uploads.length(experimentId);
    }
}
