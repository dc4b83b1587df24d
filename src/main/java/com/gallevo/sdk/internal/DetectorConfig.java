/*
 * Holds the detector settings of one detector config.
 */
package com.gallevo.sdk.internal;

/**
 * A detector config (see SdkUtils.getDetectorInfos).
 */
public class DetectorConfig {
  public DetectorSettings detectorSettings;
}
