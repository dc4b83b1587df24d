package com.gallevo.sdk.internal;

/**
 * getValue returns the fixed integer code, and GallevoSettings maps to 0.
 */
public enum SettingsSource implements IntValued {
  GallevoSettings(0), ;

  public final int value;

  SettingsSource(final int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
