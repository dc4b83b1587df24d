/*
 * Keeps upload progress for each data type in one data point. Callers pass a DataType, field()
 * turns its name into a field name by lower-casing the start and adding a suffix, and reflection
 * then reads or writes that public long. Event data progress is kept apart as JSON text. That text
 * is parsed on each read and rewritten whole on each write, so it is the only state those two
 * methods share. No call order is needed, and an unset watermark reads 0.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataType;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Upload progress per data type. Each uploaded type has a "Watermark" field (timestamp of the last
 * point accepted by the server) and a "MaxSavedTimestamp" field (last point sent), named after the
 * type: DataType.AccidentMotion uses accidentMotionWatermark, DataType.GPS uses gpsWatermark. A
 * type without such fields reads 0 and ignores writes. Event data watermarks are kept by type
 * name in one JSON object.
 */
public class ClientSnapshot extends DataPoint {

    /**
     * The long pairs below are found only by name through field(). Renaming one makes its type
     * read 0 and drop its writes, with no error.
     */
    public long accidentMotionMaxSavedTimestamp;
    public long accidentMotionWatermark;
    public long accidentRawAccelerometerMaxSavedTimestamp;
    public long accidentRawAccelerometerWatermark;
    public long accidentRawGravityMaxSavedTimestamp;
    public long accidentRawGravityWatermark;
    public long barometerMaxSavedTimestamp;
    public long barometerWatermark;
    public long driverMaxSavedTimestamp;
    public long driverWatermark;
    public long eventFeedbackMaxSavedTimestamp;
    public long eventFeedbackWatermark;
    public long gpsMaxSavedTimestamp;
    public long gpsWatermark;
    public long insurancePeriodEventMaxSavedTimestamp;
    public long insurancePeriodEventWatermark;
    public long motionMaxSavedTimestamp;
    public long motionWatermark;
    public long phoneScreenTapMaxSavedTimestamp;
    public long phoneScreenTapWatermark;
    public long recognizedActivityMaxSavedTimestamp;
    public long recognizedActivityWatermark;
    public long sdkLogMaxSavedTimestamp;
    public long sdkLogWatermark;
    public long tripFeedbackMaxSavedTimestamp;
    public long tripFeedbackWatermark;
    public long tripSummaryMaxSavedTimestamp;
    public long tripSummaryWatermark;

    /**
     * Null until the first event data watermark is set; each set replaces it with the whole object
     * serialized again.
     */
    public String eventDataWatermarkJSON;

    public long getUploadWatermark(DataType dataType) {
        return getLong(dataType, "Watermark");
    }

    public void setUploadWatermark(DataType dataType, long watermark) {
        setLong(dataType, "Watermark", watermark);
    }

    public void setMaxSavedTimestamp(DataType dataType, long timestamp) {
        setLong(dataType, "MaxSavedTimestamp", timestamp);
    }

    /**
     * 0 when no event data of this type has been uploaded.
     */
    public long getEventDataUploadWatermark(DataType dataType) {
        // optLong gives the 0 default for a missing key, and also when the text is null or
        // unreadable, because eventDataWatermarks then yields an empty object.
        return eventDataWatermarks().optLong(dataType.name(), 0L);
    }

    public void setEventDataUploadWatermark(DataType dataType, long watermark) {
        // Read, change, then write back: the other types' entries in the parsed object are kept,
        // and putting a type already present overwrites its value.
        JSONObject watermarks = eventDataWatermarks();
        try {
            watermarks.put(dataType.name(), watermark);
        } catch (JSONException e) {
            // A long value with a non-null name is always accepted.
        }
        eventDataWatermarkJSON = watermarks.toString();
    }

    private JSONObject eventDataWatermarks() {
        if (eventDataWatermarkJSON != null) {
            try {
                return new JSONObject(eventDataWatermarkJSON);
            } catch (JSONException e) {
                // An unreadable value counts as no watermarks.
            }
        }
        return new JSONObject();
    }

    private Field field(DataType dataType, String suffix) {
        // Example: AccidentMotion becomes accidentMotion and, with suffix Watermark, gives
        // accidentMotionWatermark. GPS equals its upper-case form, so it becomes gps and gives
        // gpsWatermark.
        String name = dataType.name();
        // All-capital names such as GPS are lower-cased whole, others only at the first letter.
        String prefix = name.equals(name.toUpperCase(Locale.US))
                ? name.toLowerCase(Locale.US) : Character.toLowerCase(name.charAt(0)) + name.substring(1);
        try {
            // getField finds public fields only, inherited ones included. A miss returns null,
            // which getLong and setLong both treat as no field.
            return ClientSnapshot.class.getField(prefix + suffix);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private long getLong(DataType dataType, String suffix) {
        Field field = field(dataType, suffix);
        try {
            // A type with no matching field reads 0, the same as a type whose watermark was never
            // set.
            return field == null ? 0L : field.getLong(this);
        } catch (IllegalAccessException e) {
            return 0L;
        }
    }

    private void setLong(DataType dataType, String suffix, long value) {
        Field field = field(dataType, suffix);
        if (field != null) {
            try {
                field.setLong(this, value);
            } catch (IllegalAccessException e) {
                // The fields are public, so this is not reached.
            }
        }
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 232 bytes, plus the event data watermark text.
        return 232 + Uploads.length(eventDataWatermarkJSON);
    }
}
