/*
 * Describes a recorded trip as one data point: its timing, its state, how it started and ended,
 * its measured totals, and the settings and device it was recorded under. Fields with a -1 or
 * Unknown default mark values filled in later. The start reason decides whether the trip counts as
 * automatic. Upload size adds every String field to a fixed part.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.MountState;
import com.gallevo.sdk.internal.SamplingPeriod;
import com.gallevo.sdk.internal.TripDetectionSource;
import com.gallevo.sdk.internal.TripType;

/**
 * A recorded trip from timestamp to timestampEnd. Distances are in metres, speeds in m/s and
 * driveTime in seconds. Values not known yet are -1.
 */
public class Trip extends DataPoint {

    public enum TripState {
        ENDED, ANALYZED
    }

    public long timestampEnd;
    public TripState state;
    public boolean isValid;
    public TripDetectionSource tripStartReason;
    public String tripEndReason;
    public TripType tripTypeV2;

    public String trackingId;
    public String sessionId;
    public SamplingPeriod insurancePeriod;

    /**
     * Unlike the -1 fields below, these four default to 0.
     */
    public double distance;
    public double driveTime;
    public double averageSpeed;
    public double maxSpeed;
    public double pgrDistance = -1;
    public long nonIdleTimeMillis;
    public int numLeftTurns = -1;
    public int numRightTurns = -1;
    public double mountFraction = -1;
    /**
     * Defaults to MountState.Unknown, the enum counterpart of the -1 defaults.
     */
    public MountState phonePosition = MountState.Unknown;

    public int accelerometerFrequency;
    public double minDriveSpeedMPS;
    public int maxIdleTimeSeconds;
    public String buildNumber;
    public String deviceMode;
    public String deviceType;
    public String deviceVersion;
    public int playServicesVersion;
    public String countryCode;
    /**
     * Trip summary version; trips analyzed before version 1 carry 0.
     */
    public int version = 1;

    /**
     * Every start that was not manual is automatic.
     */
    public boolean isAutoStart() {
        // A null start reason also counts as automatic, because only an exact Manual match returns
        // false.
        return tripStartReason != TripDetectionSource.Manual;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 128 bytes, plus the eight strings.
        return 128 + Uploads.length(tripEndReason, trackingId, sessionId, buildNumber, deviceMode,
                deviceType, deviceVersion, countryCode);
    }
}
