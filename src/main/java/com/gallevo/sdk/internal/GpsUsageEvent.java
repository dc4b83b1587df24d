package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GPS usage event, broadcast with the action {@link #BROADCAST_ACTION}.
 */
public class GpsUsageEvent implements Parcelable {
    /** The broadcast action used to identify this type of event. */
    public static final String BROADCAST_ACTION = "gps_usage_event";

    /** The Parcelable key used to communicate the gps usage event. */
    public static final String UNIVERSAL_POSITIONING_EVENT_KEY = "gps_usage_event";

    /**
     * The type of usage captured.
     */
    public enum UsageType {
        afterTripEnd,     // Usage captured after the trip has ended.
        inTrip,           // Usage captured in an ongoing trip.
        falseInDetection  // Usage incorrectly captured in an ongoing trip.
    }

    /**
     * The type of usage captured, one of {@link UsageType}.
     */
    public UsageType usageType;

    /**
     * Duration of this usage.
     */
    public long duration;

    /**
     * The current session to which this event pertains to.
     */
    public String sessionId;

    /**
     * The code associated with this GPS usage event.
     */
    public int code;

    /**
     * Required by Parcelable. Unparceling goes through the GpsUsageEvent(Parcel,
     * GpsUsageEventCreator) constructor.
     */
    public static final Parcelable.Creator<GpsUsageEvent> CREATOR = new GpsUsageEventCreator();

    public GpsUsageEvent(UsageType usageType, long durationMs, String sessionId, int code) {
        this.usageType = usageType;
        // Duration is stored in milliseconds.
        this.duration = durationMs;
        this.sessionId = sessionId;
        this.code = code;
    }

    /**
     * Broadcasts the GPS usage event with the given parameters.
     */
    public static void broadcastUsage(final Context context,
                                      final UsageType usageType, final long durationMs,
                                      final String sessionId, final int code) {
        SdkLocalBroadcastManager localBroadcastManager = SdkLocalBroadcastManager.getInstance(context);
        GpsUsageEvent event = new GpsUsageEvent(usageType, durationMs, sessionId, code);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        // The event travels as a Parcelable extra under this key. Receivers filter on
        // BROADCAST_ACTION.
        intent.putExtra(UNIVERSAL_POSITIONING_EVENT_KEY, event);
        localBroadcastManager.sendBroadcast(intent);
    }

    public String getUsageName() {
        // Throws if usageType is null, which a parceled event can carry.
        return usageType.name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type name, duration, session, code. The parcel constructor reads in
        // exactly this order, so the two must change together.
        dest.writeString(usageType == null ? null : usageType.name());
        dest.writeLong(this.duration);
        dest.writeString(sessionId);
        dest.writeInt(code);
    }

    /**
     * The creator argument is unused and only selects this overload. valueOf throws
     * IllegalArgumentException for any name not in UsageType.
     */
    public GpsUsageEvent(Parcel dest, GpsUsageEventCreator creator) {
        String usageName = dest.readString();
        // writeToParcel stores a missing usage type as null
        usageType = usageName == null ? null : UsageType.valueOf(usageName);
        duration = dest.readLong();
        sessionId = dest.readString();
        code = dest.readInt();
    }
}
