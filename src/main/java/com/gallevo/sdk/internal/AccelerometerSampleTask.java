/*
 * Hands one raw accelerometer sample to the trip processor reached through the motion manager's
 * listener. When a trip is active, the sample goes into the batch writer's sensor buffer, which is
 * flushed once full, and it also goes into the sensor hub's raw accelerometer buffer, wrapped as
 * an AccidentRawAccelerometer.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.RawAccelerometer;

public class AccelerometerSampleTask implements Runnable {
    public final RawMotionManager rawMotionManager;
    public final RawAccelerometer accelerometerSample;

    public AccelerometerSampleTask(RawMotionManager rawMotionManager,
            RawAccelerometer accelerometerSample) {
        this.rawMotionManager = rawMotionManager;
        this.accelerometerSample = accelerometerSample;
    }

    @Override
    public void run() {
        RawMotionManager.MotionListener listener = this.rawMotionManager.listener;
        // The listener must be a ConfigHolder; any other type throws
        // ClassCastException.
        TripProcessor recorder = ((ConfigHolder) listener).source;
        // Samples that arrive while no trip is active are dropped, not queued.
        if (recorder.tripActive) {
            // Buffer the sample and flush the writer once its buffer is full.
            SensorBatcher writer = recorder.dataBuffer;
            writer.sensorBuffer.add(true, accelerometerSample.timestamp, accelerometerSample.accelerationX,
                    accelerometerSample.accelerationY, accelerometerSample.accelerationZ);
            // Fullness is checked right after each add, so the flush happens on the sample that
            // fills the buffer, before the next sample arrives.
            if (writer.sensorBuffer.isFull()) {
                writer.flush();
            }
            recorder.sensorHub.rawAccelerometerBuffer.add(new AccidentRawAccelerometer(accelerometerSample));
        }
    }
}
