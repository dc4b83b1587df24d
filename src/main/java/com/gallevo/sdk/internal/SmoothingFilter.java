package com.gallevo.sdk.internal;

/**
 * Smoothing filter over three axes with a 29 tap kernel.
 */
public class SmoothingFilter {

    /**
     * 29 coefficients, symmetric around the center value 0.1211156. The ring buffers are sized
     * from this length, so changing the kernel resizes them.
     */
    public static final float[] SMOOTHING_KERNEL = new float[] {
            -0.005104f, -0.0064924f, -0.0089983f, -0.0104089f,
            -0.009615f, -0.0055349f, 0.0026414f, 0.0152066f, 0.0317737f, 0.0512001f, 0.0717052f,
            0.0910687f, 0.1069919f, 0.1174646f, 0.1211156f, 0.1174646f, 0.1069919f, 0.0910687f,
            0.0717052f, 0.0512001f, 0.0317737f, 0.0152066f, 0.0026414f, -0.0055349f, -0.009615f,
            -0.0104089f, -0.0089983f, -0.0064924f, -0.005104f};

    /**
     * Set of X Samples that this class is applying smoothing on
     */
    public RingBuffer<Float> xSamples;

    /**
     * Set of Y Samples that this class is applying smoothing on
     */
    public RingBuffer<Float> ySamples;

    /**
     * Set of Z Samples that this class is applying smoothing on
     */
    public RingBuffer<Float> zSamples;

    /**
     * Timestamp for the last processed value
     */
    public long lastTimestamp = -1;

    public SmoothingFilter() {
        initBuffers();
    }

    /**
     * Initializes the buffers for current axes to be equal to the last N
     * samples.
     */
    public final void initBuffers() {
        // Each buffer holds the last 29 samples of one axis. Calling this again discards all
        // buffered history.
        xSamples = new RingBuffer<>(SMOOTHING_KERNEL.length, Float.class);
        ySamples = new RingBuffer<>(SMOOTHING_KERNEL.length, Float.class);
        zSamples = new RingBuffer<>(SMOOTHING_KERNEL.length, Float.class);
    }
}
