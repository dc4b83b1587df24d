package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.annotation.VisibleForTesting;

import java.util.Locale;

/**
 * A variety of device states.
 */
public class DeviceState {
  /**
   * Is connected to wifi.
   */
  public boolean wifiConnected;

  /**
   * Is connected to the network
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public boolean networkConnected;

  /**
   * Is in charging state
   */
  public boolean charging;

  /**
   * Debug timestamp stored for this device.
   * <0, means its not enabled.
   */
  public long debugValue = -1;

  /**
   * Feedback timestamp stored for this device.
   * <0, means its not enabled.
   */
  public long feedbackValue = -1;

  public DeviceState() {
  }

  /**
   * Captures the current device state.
   * @param context               The context to use
   * @param uploadSdkConfig  The upload configuration
   */
  public static DeviceState capture(Context context, UploadSdkConfig uploadSdkConfig) {
    // Debug and feedback start at -1, meaning disabled. Charging stays false unless the battery
    // intent shows AC or USB power.
    DeviceState deviceState = new DeviceState();

    deviceState.wifiConnected = SdkUtils.isNetworkUnmetered(context);
    deviceState.networkConnected = SdkUtils.isNetworkConnected(context);

    SharedPreferenceStore sharedPreferenceStore = SharedPreferenceStore.getInstance(context);
    Long debugTime = sharedPreferenceStore.getDebugTimestamp();
    deviceState.debugValue = debugTime == null ? -1L : debugTime;

    // A null receiver registers nothing. The call only returns the sticky battery-changed intent.
    Intent batteryStatusIntent = context.registerReceiver(null,
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (Intent.ACTION_BATTERY_CHANGED.equals(batteryStatusIntent.getAction())) {
      int plugged = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

      // Only AC and USB count as charging. Any other plug value, or a missing extra (-1), leaves
      // charging false.
      deviceState.charging =
          plugged == BatteryManager.BATTERY_PLUGGED_AC ||
              plugged == BatteryManager.BATTERY_PLUGGED_USB;
    } else if (Intent.ACTION_POWER_CONNECTED.equals(batteryStatusIntent.getAction())) {
      deviceState.charging = true;
    }

    // The feedback timestamp is read only when uploadRawDataOnFeedback is TRUE. Null or false
    // gives -1.
    Long feedbackTime = (uploadSdkConfig.uploadRawDataOnFeedback == Boolean.TRUE) ?
        sharedPreferenceStore.getFeedbackTimestamp() : null;
    deviceState.feedbackValue = feedbackTime == null ? -1L : feedbackTime;

    SdkLogger.logDebug(LOG_TAG, "getState",
        "Device state %s",
        deviceState.toString());

    return deviceState;
  }

  @Override
  public String toString() {
    return String.format(Locale.US,
        "%s, %s, %s, %s, %s",
        networkConnected ? "n/w" : "no n/w",
        wifiConnected ? "wifi" : "no wifi",
        charging ? "charging" : "no charging",
        debugValue >= 0 ? ("debug " + debugValue) : " no debug",
        feedbackValue >= 0 ? ("feedback " + feedbackValue) : " no feedback");
  }

  private static final String LOG_TAG = "DeviceState";
}
