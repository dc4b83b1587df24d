/*
 * Abstract base for per-trip handlers that receive GPS fixes, motion samples and clock ticks,
 * sharing the trip's data store, start timestamp and prod flag.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

public abstract class TripDataHandler {
    public final long startTimestamp;

    public DataStore dataStore;
    public boolean prod;

    public TripDataHandler(final DataStore dataStore, long startTimestamp, boolean prod) {
        this.dataStore = dataStore;
        this.startTimestamp = startTimestamp;
        this.prod = prod;
    }

    /**
     * Every stored event leaves the store's dirty flag set, even if it had been cleared before.
     */
    public void storeEvent(Event event) {
        dataStore.savePoint(event);
        dataStore.setDirty(true);

    }

    public abstract void onGps(GPS gps);

    public abstract void onMotion(Motion motion);

    public abstract void onTick(long timestamp);
}
