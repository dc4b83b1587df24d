/*
 * Keeps the trip processor passed at construction; the providers argument is not stored.
 */
package com.gallevo.sdk.internal;

public class ConfigHolder implements RawMotionManager.MotionListener {

    public final TripProcessor source;


    public ConfigHolder(final ProviderBinder providers,final TripProcessor source){
        this.source = source;
    }
}
