/*
 * Turns a GPS fix into one trip path point and serializes that point as JSON. getTripTrailPoint
 * copies only timestamp, position and course, so isSpeedLimitPoint stays false until a caller sets
 * it. uploadSizeBytes reports the same size whatever the field values are.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of the path of a trip; course in whole degrees.
 */
public class TripTrail extends DataPoint {

    public double latitude;
    public double longitude;
    public int course;
    /**
     * True for points that a speed limit query is made for.
     */
    public boolean isSpeedLimitPoint;

    /**
     * A trail point at the raw position of the fix.
     */
    public static TripTrail getTripTrailPoint(GPS gps) {
        TripTrail point = new TripTrail();
        point.timestamp = gps.timestamp;
        point.latitude = gps.latitude;
        point.longitude = gps.longitude;
        point.course = gps.course;
        return point;
    }

    /**
     * Returns null if put throws, for example on NaN or infinite values.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("course", course);
            json.put("is_speed_limit_point", isSpeedLimitPoint);
            return json;
        } catch (JSONException e) {
            // Callers get null rather than a partly filled object, so they must check the result
            // before using it.
            return null;
        }
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 32 bytes.
        return 32;
    }
}
