package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

/**
 * Collision confidence.
 */
public enum GallevoAccidentConfidence implements ValueEnum {
    /**
     * Highest collision confidence level
     */
    HIGH(0),
    /**
     * Low collision confidence level
     */
    LOW(1),
    ;
    /**
     * A numeric code returned by getValue. HIGH is 0 and LOW is 1, so a smaller code means higher
     * confidence.
     */
    public final int confidence;

    private GallevoAccidentConfidence(int confidence) {
        this.confidence = confidence;
    }

    public int getValue() {
        return confidence;
    }
}
