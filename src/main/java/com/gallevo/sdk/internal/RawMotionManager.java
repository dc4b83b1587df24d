/*
 * Samples the accelerometer, rotation vector and pressure sensors and turns each reading into a
 * data object stamped with wall-clock milliseconds. It then posts a task for each sample to the
 * inherited handler. onStart registers the three sensors and onStop unregisters them. All three
 * methods lock the instance, so a stop cannot interleave with the conversion of a sample.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.Barometer;
import com.gallevo.sdk.data.RawAccelerometer;

/**
 * Collects raw accelerometer, rotation vector and barometer samples.
 */
public class RawMotionManager extends BaseMotionManager {
    /**
     * The accelerometer and rotation vector sampling period.
     */
    private static final float ACCELERATION_SAMPLING_FREQ = 0.01f; // in seconds

    /**
     * Barometer sampling period
     * 0.2s aka 5Hz
     */
    private static final float BAROMETER_SAMPLING_FREQ = 0.2f; // in seconds

    private static final String TAG = "RawMotionManager";

    public MotionListener listener;

    public RawMotionManager(final Context context, final MotionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public synchronized void onStart() {
        SdkLogger.logDebug(TAG, "handleStart", "Started motion updates");

        int delay;

        // The delay is the period in seconds scaled by MICROSECONDS_PER_SECOND and truncated to
        // int; the accelerometer and rotation vector share this delay.
        delay = (int) (BaseMotionManager.MICROSECONDS_PER_SECOND * ACCELERATION_SAMPLING_FREQ);
        registerSensor(Sensor.TYPE_ACCELEROMETER, delay);
        registerSensor(Sensor.TYPE_ROTATION_VECTOR, delay);

        delay = (int) (BaseMotionManager.MICROSECONDS_PER_SECOND * BAROMETER_SAMPLING_FREQ);
        registerSensor(Sensor.TYPE_PRESSURE, delay);
    }

    @Override
    public synchronized void onStop() {
        unregisterSensor();
        SdkLogger.logDebug(TAG, "handleStop", "Stopped motion updates");
    }

    @Override
    public synchronized void onSensorChanged(final SensorEvent sensorEvent) {
        // Null or NaN samples are dropped before any task is created.
        if (sensorEvent == null || sensorEvent.values == null ||
                containsNaN(sensorEvent.values)) {
            return;
        }

        float[] v = sensorEvent.values;
        // SensorEvent timestamps are nanoseconds; dividing by 1,000,000 gives milliseconds, for
        // example 5,000,000,000 ns becomes 5000 ms, before the conversion to wall time.
        long timestamp = TimeProvider.elapsedToWallTime(sensorEvent.timestamp / 1000000);
        Runnable handleCommand = null;
        switch(sensorEvent.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
                RawAccelerometer sample = new RawAccelerometer();
                sample.accelerationX = v[0];
                sample.accelerationY = v[1];
                sample.accelerationZ = v[2];
                sample.timestamp = timestamp;
                handleCommand = new AccelerometerSampleTask(this, sample);
                break;

            // convert the rotation vector to a quaternion and then to roll, pitch and yaw
            case Sensor.TYPE_ROTATION_VECTOR:
                float[] quaternion = new float[4];
                // The quaternion is stored as w, x, y, z. When the sensor gives only three values,
                // w is taken from unit length as the square root of 1 minus x², y² and z², and set
                // to 0 if rounding makes that negative.
                if (v.length >= 4) {
                    quaternion[0] = v[3];
                } else {
                    quaternion[0] = 1 - v[0]*v[0] - v[1]*v[1] - v[2]*v[2];
                    quaternion[0] = (quaternion[0] > 0) ? (float) Math.sqrt(quaternion[0]) : 0;
                }
                quaternion[1] = v[0];
                quaternion[2] = v[1];
                quaternion[3] = v[2];

                double[] euler = new double[3];

                final float w = quaternion[0];
                final float x = quaternion[1];
                final float y = quaternion[2];
                final float z = quaternion[3];

                final float sqw = w*w;
                final float sqx = x*x;
                final float sqy = y*y;
                final float sqz = z*z;

                // Roll, pitch and yaw come from the quaternion; for example v = (0, 0, 0) gives w
                // = 1 and all three angles 0.
                euler[0] = Math.atan2(2.f * (y*w + x*z),(-sqx - sqy + sqz + sqw));
                euler[1] = Math.asin(-2.f * (y*z - x*w));
                euler[2] = Math.atan2(2.f * (z*w + x*y),(-sqx + sqy - sqz + sqw));

                AccidentMotion.Builder builder = new AccidentMotion.Builder();
                builder.roll = euler[0];
                builder.pitch = euler[1];
                builder.yaw = euler[2];
                builder.timestamp = timestamp;
                AccidentMotion accidentmotion = builder.build();
                handleCommand = new AccidentMotionTask(this, accidentmotion);
                break;
            case Sensor.TYPE_PRESSURE:
                Barometer barometer = new Barometer();
                barometer.pressure = v[0];
                barometer.timestamp = timestamp;
                handleCommand = new BarometerTask(this, barometer);
                break;
        }
        // Other sensor types leave handleCommand null, so nothing is posted for them.
        if (handleCommand != null){
            handler.post(handleCommand);
        }
    }

    /**
     * {@link RawMotionManager} listener interface.
     */
    public interface MotionListener {
    }
}
