/*
 * Collects up to nine sensor samples, each a flag, a timestamp and x, y, z values, in parallel
 * arrays. It forwards them in one call to the native buffered forwarder bound to the trip
 * processor. flush picks the three-, six- or nine-sample form of process100HzData by the current
 * count and then empties the buffer. Callers add samples and must flush once isFull is true.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CSensorsBufferedForwarder;
import com.gallevo.sdk.cdetectorlib.CTripProcessor;

public final class SensorBatcher {
    public final SensorBuffer sensorBuffer;

    public final CTripProcessor tripProcessor;
    public final CSensorsBufferedForwarder forwarder;

    public SensorBatcher(CTripProcessor tripProcessor) {
        // The size must be 9: the largest flush branch, the forwarder's nine-sample form, reads
        // indexes 0 through 8.
        sensorBuffer = new SensorBuffer(9);
        this.tripProcessor = tripProcessor;
        forwarder = new CSensorsBufferedForwarder(tripProcessor);
    }

    public void flush() {
        // An empty buffer makes no native call. Otherwise the smallest form that holds count
        // samples is used: count 4 takes the six-sample form, whose slots 4 and 5 carry timestamp
        // -1 from clear and x, y, z values left from earlier batches.
        if (sensorBuffer.count == 0) {
            return;
        } else if (sensorBuffer.count <= 3) {
            forwarder.process100HzData(
                    sensorBuffer.type[0], sensorBuffer.timestamps[0], sensorBuffer.xValues[0], sensorBuffer.yValues[0], sensorBuffer.zValues[0],
                    sensorBuffer.type[1], sensorBuffer.timestamps[1], sensorBuffer.xValues[1], sensorBuffer.yValues[1], sensorBuffer.zValues[1],
                    sensorBuffer.type[2], sensorBuffer.timestamps[2], sensorBuffer.xValues[2], sensorBuffer.yValues[2], sensorBuffer.zValues[2]
            );
        } else if (sensorBuffer.count <= 6) {
            forwarder.process100HzData(
                    sensorBuffer.type[0], sensorBuffer.timestamps[0], sensorBuffer.xValues[0], sensorBuffer.yValues[0], sensorBuffer.zValues[0],
                    sensorBuffer.type[1], sensorBuffer.timestamps[1], sensorBuffer.xValues[1], sensorBuffer.yValues[1], sensorBuffer.zValues[1],
                    sensorBuffer.type[2], sensorBuffer.timestamps[2], sensorBuffer.xValues[2], sensorBuffer.yValues[2], sensorBuffer.zValues[2],
                    sensorBuffer.type[3], sensorBuffer.timestamps[3], sensorBuffer.xValues[3], sensorBuffer.yValues[3], sensorBuffer.zValues[3],
                    sensorBuffer.type[4], sensorBuffer.timestamps[4], sensorBuffer.xValues[4], sensorBuffer.yValues[4], sensorBuffer.zValues[4],
                    sensorBuffer.type[5], sensorBuffer.timestamps[5], sensorBuffer.xValues[5], sensorBuffer.yValues[5], sensorBuffer.zValues[5]
            );
        } else {
            forwarder.process100HzData(
                    sensorBuffer.type[0], sensorBuffer.timestamps[0], sensorBuffer.xValues[0], sensorBuffer.yValues[0], sensorBuffer.zValues[0],
                    sensorBuffer.type[1], sensorBuffer.timestamps[1], sensorBuffer.xValues[1], sensorBuffer.yValues[1], sensorBuffer.zValues[1],
                    sensorBuffer.type[2], sensorBuffer.timestamps[2], sensorBuffer.xValues[2], sensorBuffer.yValues[2], sensorBuffer.zValues[2],
                    sensorBuffer.type[3], sensorBuffer.timestamps[3], sensorBuffer.xValues[3], sensorBuffer.yValues[3], sensorBuffer.zValues[3],
                    sensorBuffer.type[4], sensorBuffer.timestamps[4], sensorBuffer.xValues[4], sensorBuffer.yValues[4], sensorBuffer.zValues[4],
                    sensorBuffer.type[5], sensorBuffer.timestamps[5], sensorBuffer.xValues[5], sensorBuffer.yValues[5], sensorBuffer.zValues[5],
                    sensorBuffer.type[6], sensorBuffer.timestamps[6], sensorBuffer.xValues[6], sensorBuffer.yValues[6], sensorBuffer.zValues[6],
                    sensorBuffer.type[7], sensorBuffer.timestamps[7], sensorBuffer.xValues[7], sensorBuffer.yValues[7], sensorBuffer.zValues[7],
                    sensorBuffer.type[8], sensorBuffer.timestamps[8], sensorBuffer.xValues[8], sensorBuffer.yValues[8], sensorBuffer.zValues[8]
            );
        }

        // Clearing after the call resets count to 0, so the next add writes slot 0 again.
        sensorBuffer.clear();
    }

    /**
     * Fixed-size parallel arrays indexed by count; slot i holds the i-th sample added since the
     * last clear.
     */
    final static class SensorBuffer {
        public final int size;
        public final boolean[] type;
        public final long[] timestamps;
        public final double[] xValues;
        public final double[] yValues;
        public final double[] zValues;
        public int count = 0;

        public SensorBuffer(int size) {
            this.size = size;
            type = new boolean[size];
            timestamps = new long[size];
            xValues = new double[size];
            yValues = new double[size];
            zValues = new double[size];
            // Starts every slot at timestamp -1 rather than the array default of 0.
            clear();
        }

        /**
         * There is no bounds check: an add while count equals size throws
         * ArrayIndexOutOfBoundsException, so the caller must flush when isFull reports true.
         */
        public void add(boolean type, long timestamp, double x, double y, double z) {
            this.type[count] = type;
            this.timestamps[count] = timestamp;
            this.xValues[count] = x;
            this.yValues[count] = y;
            this.zValues[count] = z;
            count++;
        }

        /**
         * Only timestamps are reset; the flag and x, y, z arrays keep old values, so a slot beyond
         * count is recognisable only by its -1 timestamp.
         */
        public void clear() {
            count = 0;
            for (int i = 0; i < size; i++) {
                // -1 marks an unused slot
                timestamps[i] = -1;
            }
        }

        /**
         * True after exactly size adds since the last clear, which is nine for the batcher.
         */
        public boolean isFull() {
            return (count == size);
        }
    }
}
