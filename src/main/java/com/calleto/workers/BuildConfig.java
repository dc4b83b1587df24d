package com.calleto.workers;

/**
 * Build constants (what the Android build generates for the app's package).
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.calleto.workers";
  public static final String BUILD_TYPE = "debug";
}
