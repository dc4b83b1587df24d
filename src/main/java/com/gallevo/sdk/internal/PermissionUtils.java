/*
 * Wraps the platform draw-over-other-apps check and holds a separate static switch;
 * canDrawOverlays never reads overlayDisabled.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.provider.Settings;

/**
 * The draw-over-apps permission the phone tap overlay needs.
 */
public final class PermissionUtils {
  /**
   * Tests can set this to keep the overlay off; it stays false otherwise.
   */
  public static boolean overlayDisabled = false;

  private PermissionUtils() {}

  /**
   * Delegates to Settings.canDrawOverlays, which the platform offers from API 23 onward.
   */
  public static boolean canDrawOverlays(Context context) {
    return Settings.canDrawOverlays(context);
  }
}
