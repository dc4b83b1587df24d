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
        RawMotionManager.Listener listener = RawMotionManager.getListener(this.rawMotionManager);
        // The listener must be a RawAccelerometerHandler; any other type throws
        // ClassCastException.
        AccidentDataRecorder recorder = ((RawAccelerometerHandler) listener).recorder;
        // Samples that arrive while not recording are dropped.
        if (recorder.isRecording) {
            // Buffer the sample and flush the writer once its buffer is full.
            SensorDataWriter writer = recorder.sensorWriter;
            writer.accelerometerBuffer.add(true, accelerometerSample.timestamp, accelerometerSample.accelerationX,
                    accelerometerSample.accelerationY, accelerometerSample.accelerationZ);
            if (writer.accelerometerBuffer.isFull()) {
                writer.flush();
            }
            // Every recorded sample is also kept in accidentData, whether or not the writer
            // flushed.
            recorder.accidentData.accelerometerSamples.add(new AccidentRawAccelerometer(accelerometerSample));
        }
    }
}
