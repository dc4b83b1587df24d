/*
 * Pairs a trip with its events as one data point and nests both as maps in its upload map.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

import java.util.List;
import java.util.Map;

/**
 * The trip of an accident with its events so far, uploaded right after the accident.
 */
public class AccidentSummary extends DataPoint {

    public Trip trip;
    public List<Event> events;

    @Override
    public Map<String, Object> asMapForUpload() {
        // Starting from the base map keeps the inherited fields.
        Map<String, Object> map = super.asMapForUpload();
        // A null trip becomes a null value instead of a method call on null, which would throw a
        // NullPointerException.
        TripSummary.putIfNotNull(map, "trip", trip == null ? null : trip.asMapForUpload());
        TripSummary.putIfNotNull(map, "events", Uploads.maps(events));
        return map;
    }

    /**
     * The trip and events are sized by the upload of the accident; this counts the summary's own
     * fields.
     */
    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 8 bytes.
        return 8;
    }
}
