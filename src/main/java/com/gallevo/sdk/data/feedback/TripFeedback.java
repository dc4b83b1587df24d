/*
 * Holds a user's correction for a whole trip as a DataPoint: the trip's timestamp, transport mode,
 * an optional driver role and whether the trip was false, reported with a fixed upload size.
 */
package com.gallevo.sdk.data.feedback;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DriverRole;
import com.gallevo.sdk.internal.TransportMode;

public class TripFeedback extends DataPoint {

    public static final String LOG_TAG = "TripFeedback";

    public long tripTimestamp;

    public TransportMode transportationMode;
    public DriverRole travelerMode;
    public boolean falseTrip;

    @Override
    public String toString() {
        String output = tripTimestamp + " - " + transportationMode;
        // The role is optional; when it is null the string ends at the transport mode with no
        // slash suffix.
        if (travelerMode != null) {
            output += "/" + travelerMode;
        }
        return output;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 28 bytes.
        return 28;
    }
}
