/*
 * Builds immutable detector descriptions through Builder. Set the Builder's public fields, then
 * build copies them into final fields, so later Builder changes do not affect objects already
 * built.
 */
package com.gallevo.sdk.internal;

/**
 * One detector of a detector config: its id, kind and whether it is on.
 */
public class DetectorInfo {
  public final String detectorId;
  public final DetectorType detectorType;
  public final Boolean enabled;

  private DetectorInfo(Builder builder) {
    this.detectorId = builder.detectorId;
    this.detectorType = builder.detectorType;
    this.enabled = builder.enabled;
  }

  public static class Builder {
    public String detectorId;
    public DetectorType detectorType;
    public Boolean enabled;

    public DetectorInfo build() {
      return new DetectorInfo(this);
    }
  }
}
