/*
 * Builds a native CEvent from a Java Event by copying its timestamps, data, detector id, type,
 * start and end coordinates and severity.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CEvent;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;

/**
 * Event pojo for cdetectorlib
 */

public class NativeEvent extends CEvent {
    public NativeEvent(Event event) {
        super(cdetectorlibJNI.new_s92b243f__SWIG_0(), true);
        setTimestamp(event.timestamp);
        setTimestampEnd(event.timestampEnd);
        // Data is copied only when present; otherwise the native default is kept.
        if (event.data != null) {
            setData(event.data);
        }
        setEventDetectorId(event.eventDetectorId);
        DrivingEventType eventType = EventManagerUtil.toPublicEventType(event.eventType);
        // Event types with no public mapping become DrivingEventType.Unknown instead of null.
        setEventType(eventType != null ? eventType : DrivingEventType.Unknown);
        setLatitudeStart(event.latitudeStart);
        setLongitudeStart(event.longitudeStart);
        setLatitudeEnd(event.latitudeEnd);
        setLongitudeEnd(event.longitudeEnd);
        setSeverity(AvailabilityLevel.findByValue(event.severity));
    }
}
