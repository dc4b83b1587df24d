/*
 * Models a timed driving event and builds it either from scratch or from an existing event through
 * Event.Builder. The builder holds its own copy of every field and passes all of them to the full
 * constructor in build(). Its start and end location setters return the builder, so calls can
 * chain. Upload size is a fixed part plus the detector id and data strings, and accidents reuse
 * that size unchanged.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataPointBuilder;
import com.gallevo.sdk.internal.EventType;

/**
 * A driving event from timestamp to timestampEnd, with its start and end location.
 */
public class Event extends DataPoint {

    public EventType eventType;
    public String eventDetectorId;
    public long timestampEnd;
    public boolean prod;
    /**
     * The AvailabilityLevel value.
     */
    public int severity;
    /**
     * Detector-specific JSON, may be null.
     */
    public String data;
    public double latitudeStart;
    public double longitudeStart;
    public double latitudeEnd;
    public double longitudeEnd;

    public Event() {
    }

    /**
     * Sets every field, including the inherited timestamp. build() passes the builder's values in
     * exactly this order, so any reordering of the parameters must be matched there.
     */
    public Event(EventType eventType, String eventDetectorId, long timestamp, long timestampEnd,
                 boolean prod, int severity, String data, double latitudeStart,
                 double longitudeStart, double latitudeEnd, double longitudeEnd) {
        this.eventType = eventType;
        this.eventDetectorId = eventDetectorId;
        this.timestamp = timestamp;
        this.timestampEnd = timestampEnd;
        this.prod = prod;
        this.severity = severity;
        this.data = data;
        this.latitudeStart = latitudeStart;
        this.longitudeStart = longitudeStart;
        this.latitudeEnd = latitudeEnd;
        this.longitudeEnd = longitudeEnd;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 60 bytes, plus the detector id and the data.
        return 60 + Uploads.length(eventDetectorId, data);
    }

    /**
     * An accident event has no fields beyond those of other events, so it takes the same size.
     */
    public int uploadSizeBytesForAccident() {
        return uploadSizeBytes();
    }

    @Override
    public String toString() {
        // Prints the type, the detector id, the time span as start-end, prod and severity; the
        // locations and the data text are left out.
        return eventType + " " + eventDetectorId + " " + timestamp + "-" + timestampEnd
                + " prod=" + prod + " severity=" + severity;
    }

    public static class Builder extends DataPointBuilder<Event> {
        public EventType eventType;
        public String eventDetectorId;
        public long timestamp;
        public long timestampEnd;
        public boolean prod;
        public int severity;
        public String data;
        public double latitudeStart;
        public double longitudeStart;
        public double latitudeEnd;
        public double longitudeEnd;

        /**
         * The event ends when it starts until timestampEnd is set.
         */
        public Builder(EventType eventType, String eventDetectorId, long timestamp, boolean prod) {
            this.eventType = eventType;
            this.eventDetectorId = eventDetectorId;
            this.timestamp = timestamp;
            this.timestampEnd = timestamp;
            this.prod = prod;
        }

        public Builder(Event event) {
            // Chains to the four-argument constructor first, which sets timestampEnd to the start.
            // The next line then restores the event's real end, so this order matters.
            this(event.eventType, event.eventDetectorId, event.timestamp, event.prod);
            this.timestampEnd = event.timestampEnd;
            this.severity = event.severity;
            this.data = event.data;
            // Locations are copied through the setters, which write the same fields a direct
            // assignment would.
            setStartLocation(event.latitudeStart, event.longitudeStart);
            setEndLocation(event.latitudeEnd, event.longitudeEnd);
        }

        public Builder setStartLocation(double latitude, double longitude) {
            this.latitudeStart = latitude;
            this.longitudeStart = longitude;
            return this;
        }

        public Builder setEndLocation(double latitude, double longitude) {
            this.latitudeEnd = latitude;
            this.longitudeEnd = longitude;
            return this;
        }

        @Override
        public Event build() {
            // Each call builds a new Event from the builder's current values, so the builder can
            // be changed and built again without altering events already built.
            return new Event(eventType, eventDetectorId, timestamp, timestampEnd, prod, severity,
                    data, latitudeStart, longitudeStart, latitudeEnd, longitudeEnd);
        }
    }
}
