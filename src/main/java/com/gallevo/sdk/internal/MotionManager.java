/*
 * Turns Android sensor readings into periodic Motion samples. onStart registers the sensors and
 * schedules a MotionPublisher on a one-thread executor. Each sensor callback updates shared state
 * (gravity, geomagnetic, rotationMatrix) and the fields of a single MotionBuilder, and the
 * publisher repeatedly snapshots that builder, stamps the time and posts the result as a
 * MotionDispatchTask. Acceleration reaches the builder only after rotation into the world frame,
 * which needs a rotation matrix built from both gravity and geomagnetic readings. onStart, onStop,
 * onSensorChanged and buildMotion are synchronized on the manager, so a snapshot never interleaves
 * with a callback.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.gallevo.sdk.data.Motion;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MotionManager extends BaseMotionManager {

    public interface MotionListener {
        void onMotion(Motion motion);
    }

    /** Listener to receive motion updates. */
    public MotionListener listener;

    /**
     * One-thread executor that runs MotionPublisher. It is created in the constructor and onStop
     * does not shut it down, so the same executor serves every start and stop cycle.
     */
    public LoggingScheduledExecutor executorService;

    /** Future for publishing motion data at a fixed frequency. */
    public ScheduledFuture<?> samplingFuture;

    /** Latest gravity vector, from the gravity sensor or the smoothed accelerometer. */
    public float[] gravity = null;
    /** Latest geomagnetic field vector. */
    public float[] geomagnetic = null;
    /** Device-to-world rotation matrix, or null until one has been computed. */
    public float[] rotationMatrix = null;

    /** The gravity filter. */
    public SmoothingFilter gravityFilter;

    /** The motion builder instance. */
    public Motion.MotionBuilder motionBuilder = new Motion.MotionBuilder();

    /** The accelerometer frequency, in Hz. */
    public int accelerometerFrequency;

    /**
     * @param listener Listener for dispatching motion samples.
     */
    public MotionManager(Context context, final MotionListener listener,
            int accelerometerFrequency) {
        super(context);
        this.listener = listener;
        this.accelerometerFrequency = accelerometerFrequency;
        this.executorService = new LoggingScheduledExecutor(1,
                new NamedThreadFactory("ZDExecService2"));
        this.gravityFilter = new SmoothingFilter();
    }

    /**
     * These static accessors give MotionPublisher and its dispatch task access to the manager.
     * getMotion goes through the synchronized buildMotion.
     */
    public static Motion getMotion(MotionManager manager) {
        return manager.buildMotion();
    }

    public static MotionListener getListener(MotionManager manager) {
        return manager.listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onStart() {

        // accelerometer period, in microseconds
        int accelerometerPeriod = (int) (1.0f / accelerometerFrequency * MICROSECONDS_PER_SECOND);

        // Without a magnetometer, a fixed geomagnetic vector is put in place so that
        // updateOrientation can still build a rotation matrix once gravity is known.
        boolean isMagnetometerSupported =
            null != sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (!isMagnetometerSupported) {
          geomagnetic = new float[] {11.0f, 54.0f, -21.0f};
        }

        registerSensor(Sensor.TYPE_PROXIMITY, accelerometerPeriod);
        registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, accelerometerPeriod);

        boolean isLinearAccelerationSupported = null != sensorManager.getDefaultSensor(
            Sensor.TYPE_LINEAR_ACCELERATION);
        // The raw accelerometer is registered only when the device lacks a linear-acceleration
        // sensor. Its readings then feed the smoothed gravity estimate in onSensorChanged.
        if (!isLinearAccelerationSupported) {
          registerSensor(Sensor.TYPE_ACCELEROMETER, accelerometerPeriod);
        } else {
          registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, accelerometerPeriod);
        }

        registerSensor(Sensor.TYPE_GYROSCOPE, accelerometerPeriod);

        // Orientation sensors are sampled at half the accelerometer period.
        registerSensor(Sensor.TYPE_MAGNETIC_FIELD, accelerometerPeriod / 2);
        registerSensor(Sensor.TYPE_GRAVITY, accelerometerPeriod / 2);
        registerSensor(Sensor.TYPE_ROTATION_VECTOR, accelerometerPeriod / 2);

        // With 50 Hz and MICROSECONDS_PER_SECOND at one million, the period is 20000 µs, so the
        // orientation sensors request 10000 µs. The first Motion is published 20000 µs after
        // start, and each later one 20000 µs after the previous run ends.
        samplingFuture = executorService.scheduleWithFixedDelay(new MotionPublisher(),
          accelerometerPeriod, accelerometerPeriod, TimeUnit.MICROSECONDS);

        SdkLogger.logDebug("MotionManager", "handleStart", "Started motion updates");
    }

    @Override
    public synchronized void onStop() {

        unregisterSensor();
        // Clearing these means updateOrientation builds no new matrix after a restart until fresh
        // gravity and geomagnetic readings arrive.
        gravity = null;
        geomagnetic = null;
        // onStop must follow onStart, since samplingFuture is only assigned there.
        samplingFuture.cancel(false);
        try {
          samplingFuture.get(5, TimeUnit.SECONDS);
        } catch (CancellationException | ExecutionException | InterruptedException | TimeoutException e) {
          // Ignored; a task still running is interrupted below.
        }
        if (!samplingFuture.isDone()) {
          samplingFuture.cancel(true);
        }
        SdkLogger.logDebug("MotionManager", "handleStop", "Stopped motion updates");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {

        // Null events and events that containsNaN flags are dropped before any state changes, so
        // such values never reach the filter buffers or the builder.
        if (sensorEvent == null || sensorEvent.values == null) {
            return;
        }
        if (containsNaN(sensorEvent.values)) {
            return;
        }

        switch (sensorEvent.sensor.getType()) {
          case Sensor.TYPE_ACCELEROMETER:
            SmoothingFilter filter = this.gravityFilter;
            if (filter != null) {
              final long t = TimeProvider.getTimestamp();
              float[] res = null;
              // Detect dead zones, and init buffers.
              if (filter.lastTimestamp != -1
                  && t - filter.lastTimestamp > 5000L) {
                // When more than 5000 timestamp units have passed since the last produced
                // estimate, initBuffers runs before the new sample is added. The check is skipped
                // while lastTimestamp is still -1.
                filter.initBuffers();
              }
              if (sensorEvent.values.length == 3) {
                filter.xSamples.add(sensorEvent.values[0]);
                filter.ySamples.add(sensorEvent.values[1]);
                filter.zSamples.add(sensorEvent.values[2]);

                float xOut = 0;
                float yOut = 0;
                float zOut = 0;
                // No estimate is made until the buffer holds at least 29 samples. Until then res
                // stays null, gravity keeps its old value and this event adds no acceleration.
                if (filter.xSamples.getItems().size() >= 29) {
                  /* Symmetric smoothing over the buffer of N samples:
                   * output = sum over the first half of the kernel of
                   *          (input[i] + input[N - 1 - i]) * kernel[i],
                   * where the middle sample is counted once.
                   */
                  for (int i = 0; i <= 14; ++i) {
                    // jj mirrors i across the 29-sample window. For example, i = 0 pairs items 0
                    // and 28, and i = 13 pairs items 13 and 15. At i = 14, the centre, i == jj, so
                    // that item is weighted once.
                    int jj = 29 - i - 1;
                    float kernelValue = SmoothingFilter.SMOOTHING_KERNEL[i];
                    if (i == jj) {
                      xOut +=
                        ((filter.xSamples.getItems().get(i))) * kernelValue;
                      yOut +=
                        ((filter.ySamples.getItems().get(i))) * kernelValue;
                      zOut +=
                        ((filter.zSamples.getItems().get(i))) * kernelValue;
                    } else {
                      xOut +=
                        ((filter.xSamples.getItems().get(i))
                            + (filter.xSamples.getItems().get(jj))) * kernelValue;
                      yOut +=
                        ((filter.ySamples.getItems().get(i))
                            + (filter.ySamples.getItems().get(jj))) * kernelValue;
                      zOut +=
                        ((filter.zSamples.getItems().get(i))
                            + (filter.zSamples.getItems().get(jj))) * kernelValue;
                    }
                  }

                  // Need to normalize the values to get 1 g (earth's force) due to gravity.
                  float norm = (float) Math.sqrt(xOut * xOut + yOut * yOut + zOut * zOut);
                  // lastTimestamp advances only when an estimate is produced, so the gap check
                  // measures time since the last output.
                  filter.lastTimestamp = t;
                  // The smoothed vector is rescaled to length 9.80665 (standard gravity), keeping
                  // only its direction. For example, a smoothed (0, 0, 2) has norm 2 and becomes
                  // (0, 0, 9.80665).
                  res = new float[] {9.80665f * xOut / norm,
                                9.80665f * yOut / norm,
                                9.80665f * zOut / norm};
                }
              }

              if (res != null) {
                gravity = res;
                updateOrientation();
                // Subtracting the estimated gravity from the same raw sample gives linear
                // acceleration in device axes. It is then rotated with the matrix that
                // updateOrientation has just refreshed from the new gravity.
                float[] linearAcceleration = new float[3];
                linearAcceleration[0] = sensorEvent.values[0] - gravity[0];
                linearAcceleration[1] = sensorEvent.values[1] - gravity[1];
                linearAcceleration[2] = sensorEvent.values[2] - gravity[2];
                toWorldFrame(linearAcceleration);
              }
            }
            break;

          case Sensor.TYPE_LINEAR_ACCELERATION:
            // Linear-acceleration readings already exclude gravity, so they are rotated directly.
            // toWorldFrame only reads the array and does not change it.
            toWorldFrame(sensorEvent.values);
            break;
          case Sensor.TYPE_MAGNETIC_FIELD:
            // The values are copied so that later changes to the event's array cannot alter the
            // stored reading.
            geomagnetic = sensorEvent.values.clone();
            updateOrientation();
            break;
          case Sensor.TYPE_GYROSCOPE:
            // Gyroscope rates are stored in device axes and are not rotated into the world frame.
            motionBuilder.gyroscopeX = sensorEvent.values[0];
            motionBuilder.gyroscopeY = sensorEvent.values[1];
            motionBuilder.gyroscopeZ = sensorEvent.values[2];
            break;

          case Sensor.TYPE_ROTATION_VECTOR:
            float[] quaternion = new float[4];
            final float[] sensorEventValues = sensorEvent.values;
            // A rotation vector carries x, y and z, and w only as an optional fourth value. A
            // missing w is derived as sqrt(1 - x² - y² - z²), clamped to 0 when the radicand is
            // negative. For example, x = 0.6 and y = z = 0 give 0.64 and w = 0.8.
            if (sensorEventValues.length >= 4) {
              quaternion[0] = sensorEventValues[3];
            } else {
              // If quaternion w is not provided, compute it from the normalized quaternion.
              quaternion[0] = 1 - sensorEventValues[0] * sensorEventValues[0]
                  - sensorEventValues[1] * sensorEventValues[1]
                  - sensorEventValues[2] * sensorEventValues[2];
              quaternion[0] = quaternion[0] > 0 ? (float) Math.sqrt(quaternion[0]) : 0;
            }
            quaternion[1] = sensorEventValues[0];
            quaternion[2] = sensorEventValues[1];
            quaternion[3] = sensorEventValues[2];
            // The local array holds w first, so the builder fields are assigned in x, y, z, w
            // order from indices 1, 2, 3 and 0.
            motionBuilder.quaternionX = quaternion[1];
            motionBuilder.quaternionY = quaternion[2];
            motionBuilder.quaternionZ = quaternion[3];
            motionBuilder.quaternionW = quaternion[0];
            break;

          case Sensor.TYPE_GRAVITY:
            gravity = sensorEvent.values.clone();
            updateOrientation();
            break;

          case Sensor.TYPE_PROXIMITY:
            // A reading of 2.0 or less sets proximity to true and a larger one sets it to false.
            // For example, 0 gives true and 5 gives false.
            motionBuilder.proximity = !(sensorEvent.values[0] > 2.0);
            break;
        }
    }

    /**
     * Called after each gravity or geomagnetic update. A new matrix replaces the old one only when
     * both vectors are present and getRotationMatrix succeeds; otherwise the previous matrix is
     * kept and still used for the angles below.
     */
    public final void updateOrientation() {

      // Computes the rotation matrix from the gravity and geomagnetic readings.
      if (gravity != null && geomagnetic != null) {
        float[] rotationMatrix = new float[9];
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravity,
            geomagnetic);
        if (success) {
          this.rotationMatrix = rotationMatrix;
        }
      }

      // Notes: "gravity" contains information about tilt in all dimensions
      //        "geomagnetic" contains information about orientation (compass heading)
      //        "rotationMatrix" indicates device's orientation in the world frame.

      final float[] rotationMatrixTmp = rotationMatrix;
      // The 3x3 matrix is row-major, so index 5 is row 1, column 2. Reading it through one local
      // copy keeps the null check and all three angles on the same matrix. The identity matrix
      // gives a pitch, roll and yaw of 0 radians.
      if (rotationMatrixTmp != null) {

          // Compute pitch, roll, and yaw from rotation matrix values
          motionBuilder.pitch = Math.asin(-rotationMatrixTmp[5]);
          motionBuilder.roll = Math.atan2(rotationMatrixTmp[2], rotationMatrixTmp[8]);
          motionBuilder.yaw = Math.atan2(rotationMatrixTmp[3], rotationMatrixTmp[4]);
      }
    }

    /** Helper method builds a Motion instance using the current state of the manager. */
    public final synchronized Motion buildMotion() {
        return motionBuilder.build();
    }

    /**
     * Computes R·a with R the row-major device-to-world matrix and writes the result into the
     * builder. Until a matrix exists, the reading is dropped and the builder keeps its previous
     * acceleration.
     */
    public final void toWorldFrame(float[] acceleration) {
      if (acceleration == null) {
          return;
      }

      float[] accelerationInWorldCoordinates;
      if (rotationMatrix != null) {

          accelerationInWorldCoordinates = new float[3];
          /*
           * Multiply the incoming accelerometer vector with the rotation matrix to get tilt
           * corrected accelerometer values, essentially doing a change of axes from the device
           * coordinate system to the world coordinate system.
           */
          accelerationInWorldCoordinates[0] = rotationMatrix[0] * acceleration[0] +
              rotationMatrix[1] * acceleration[1] +
              rotationMatrix[2] * acceleration[2];
          accelerationInWorldCoordinates[1] = rotationMatrix[3] * acceleration[0] +
              rotationMatrix[4] * acceleration[1] +
              rotationMatrix[5] * acceleration[2];
          accelerationInWorldCoordinates[2] = rotationMatrix[6] * acceleration[0] +
              rotationMatrix[7] * acceleration[1] +
              rotationMatrix[8] * acceleration[2];

      } else {

          accelerationInWorldCoordinates = null;
      }

      if (accelerationInWorldCoordinates != null) {

          motionBuilder.accelerationX = accelerationInWorldCoordinates[0];
          motionBuilder.accelerationY = accelerationInWorldCoordinates[1];
          motionBuilder.accelerationZ = accelerationInWorldCoordinates[2];
      }
    }

    /**
     * Runs on the executor thread once per period. It snapshots the builder through the
     * synchronized buildMotion, overwrites the snapshot's timestamp with the publish time and
     * posts it through ZdHandlers.
     */
    class MotionPublisher implements Runnable {
        final MotionManager manager = MotionManager.this;

        @Override
        public void run() {
            Motion motion = getMotion(MotionManager.this);
            motion.timestamp = TimeProvider.getTimestamp();
            ZdHandlers.post(context, new MotionDispatchTask(this, motion));
        }
    }
}
