/*
 * Marks one phase of an insurance period at a given time, pairing the period with whether it
 * starts or ends. The no-argument constructor leaves both enums null.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.SamplingPeriod;
import com.gallevo.sdk.internal.StartEndPhase;

/**
 * The start or end of an insurance period.
 */
public class InsurancePeriodEvent extends DataPoint {

    public SamplingPeriod insurancePeriod;
    public StartEndPhase phase;

    public InsurancePeriodEvent() {
    }

    public InsurancePeriodEvent(SamplingPeriod insurancePeriod, long timestamp, StartEndPhase phase) {
        this.insurancePeriod = insurancePeriod;
        this.timestamp = timestamp;
        this.phase = phase;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 16 bytes.
        return 16;
    }
}
