package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Barometer;

public class BarometerTask implements Runnable {
    public final RawMotionManager rawMotionManager;
    public final Barometer barometer;

    public BarometerTask(RawMotionManager rawMotionManager, Barometer barometer) {
        this.rawMotionManager = rawMotionManager;
        this.barometer = barometer;
    }

    /**
     * Flushes buffered motion samples before the barometer reading, so the processor receives the
     * earlier samples first. Readings are dropped while no trip is active.
     */
    @Override
    public void run() {
        RawMotionManager.Listener listener = RawMotionManager.getListener(rawMotionManager);
        TripManager tripManager = ((MotionDataListener) listener).tripManager;
        if (tripManager.active) {
            tripManager.dataStore.insert(barometer);
            SensorBatcher sensorBatcher = tripManager.sensorBatcher;
            long timestamp = barometer.timestamp;
            double pressure = barometer.pressure;
            sensorBatcher.flush();
            sensorBatcher.tripProcessor.processBarometer(timestamp, pressure);
        }
    }
}
