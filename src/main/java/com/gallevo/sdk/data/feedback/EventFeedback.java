/*
 * Holds one user judgement on a detected event as a DataPoint: the event's time, its trip's time,
 * the event type and whether the event was false, reported with a fixed upload size.
 */
package com.gallevo.sdk.data.feedback;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.EventType;

public class EventFeedback extends DataPoint {

    public static final String LOG_TAG = "EventFeedback";

    public long eventTimestamp;
    public long tripTimestamp;
    public EventType eventType;
    public boolean falseEvent;

    @Override
    public String toString() {
        return eventTimestamp + "@" + tripTimestamp + " " + eventType + " " + falseEvent;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 32 bytes.
        return 32;
    }
}
