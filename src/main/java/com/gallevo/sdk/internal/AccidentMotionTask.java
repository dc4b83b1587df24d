/*
 * Runnable that carries one accident motion sample into the current trip. It appends the sample to
 * the trip's motion buffer and queues its timestamp, roll, pitch and yaw in the trip's sensor
 * batcher.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.AccidentMotion;

public class AccidentMotionTask implements Runnable {
    public final RawMotionManager rawMotionManager;
    public final AccidentMotion accidentMotion;

    public AccidentMotionTask(RawMotionManager rawMotionManager, AccidentMotion accidentMotion) {
        this.rawMotionManager = rawMotionManager;
        this.accidentMotion = accidentMotion;
    }

    /**
     * The listener must be a ConfigHolder or the cast throws. Samples are dropped while no
     * trip is active.
     */
    @Override
    public void run() {
        RawMotionManager.MotionListener listener = rawMotionManager.listener;
        TripProcessor tripManager = ((ConfigHolder) listener).source;
        if (tripManager.tripActive) {
            tripManager.sensorHub.motionBuffer.add(accidentMotion);
            SensorBatcher sensorBatcher = tripManager.dataBuffer;
            sensorBatcher.sensorBuffer.add(false, accidentMotion.timestamp, accidentMotion.roll,
                    accidentMotion.pitch, accidentMotion.yaw);
            // The buffer holds nine samples and add does no bounds check, so flushing as soon as
            // it fills keeps the next add in range.
            if (sensorBatcher.sensorBuffer.isFull()) {
                sensorBatcher.flush();
            }
        }
    }
}
