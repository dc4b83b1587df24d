/*
 * Runnable that, while a trip is active, saves a barometer reading to the trip's data store and
 * hands its timestamp and pressure to the native trip processor.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Barometer;

public class BarometerTask implements Runnable {
    public final RawMotionManager rawMotionManager;
    public final Barometer barometer;

    public BarometerTask(RawMotionManager rawMotionManager, Barometer barometer) {
        this.rawMotionManager = rawMotionManager;
        this.barometer = barometer;
    }

    @Override
    public void run() {
        RawMotionManager.MotionListener listener = rawMotionManager.listener;
        // The cast throws ClassCastException if the listener is not a ConfigHolder.
        TripProcessor tripManager = ((ConfigHolder) listener).source;
        if (tripManager.tripActive) {
            tripManager.dataStore.savePoint(barometer);
            SensorBatcher sensorBatcher = tripManager.dataBuffer;
            long timestamp = barometer.timestamp;
            double pressure = barometer.pressure;
            // Flushing first sends any queued sensor samples, even from a partly filled buffer,
            // ahead of the pressure value.
            sensorBatcher.flush();
            sensorBatcher.tripProcessor.processBarometer(timestamp, pressure);
        }
    }
}
