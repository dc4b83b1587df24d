/*
 * Plain data holder with public fields and no logic; a new instance has a null configuration and
 * both flags false until a caller sets them.
 */
package com.gallevo.sdk;

/**
 * State of the SDK, as given to {@link GallevoStateCallback}.
 */
public class GallevoState {
    /**
     * The configuration the SDK was set up with.
     */
    public GallevoConfiguration gallevoConfiguration;
    /**
     * Whether the SDK's trip service runs in the foreground.
     */
    public boolean isForegroundService;
    /**
     * Whether a drive is in progress.
     */
    public boolean isDriveInProgress;

    public GallevoState() {}
}
