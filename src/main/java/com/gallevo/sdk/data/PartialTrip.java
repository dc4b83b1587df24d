/*
 * Turns a Trip into its own type by copying, through reflection, the fields SdkUtils reports for
 * Trip.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.SdkUtils;

import java.lang.reflect.Field;

/**
 * The saved state of a trip still in progress, so the trip can be resumed after the process dies.
 */
public class PartialTrip extends Trip {

    public PartialTrip() {
    }

    /**
     * Copies every data field of the trip.
     */
    public PartialTrip(Trip trip) {
        try {
            for (Field field : SdkUtils.getDataPointFields(Trip.class)) {
                // If one field cannot be accessed, the loop stops there and the error is only
                // logged, so later fields keep their defaults.
                field.set(this, field.get(trip));
            }
        } catch (IllegalAccessException e) {
            SdkLogger.logDebug("PartialTrip", "PartialTrip", e.toString());
        }
    }
}
