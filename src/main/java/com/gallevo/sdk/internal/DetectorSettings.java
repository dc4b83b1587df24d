/*
 * Maps detector ids to their DetectorInfo; the map is null until set.
 */
package com.gallevo.sdk.internal;

import java.util.Map;

/**
 * The detectors of a detector config, by id.
 */
public class DetectorSettings {
  public Map<String, DetectorInfo> detectors;
}
