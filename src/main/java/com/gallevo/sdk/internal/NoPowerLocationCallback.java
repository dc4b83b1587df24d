/*
 * Scheduled task bound to one no-power location receiver. execute shuts down the trip service when
 * there is no SDK instance with a trip manager, and run starts the receiver's detection task.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.receiver.NoPowerLocationUpdateReceiver;

public class NoPowerLocationCallback implements ScheduledTask {
  public final NoPowerLocationUpdateReceiver noPowerLocationUpdateReceiver;

  public NoPowerLocationCallback(NoPowerLocationUpdateReceiver noPowerLocationUpdateReceiver) {
    this.noPowerLocationUpdateReceiver = noPowerLocationUpdateReceiver;
  }

  @Override
  public void execute() {
    // The SDK instance is looked up from the receiver's context on every call rather than being
    // held by this task.
    GallevoImpl gallevoImpl = GallevoImpl.getInstance(NoPowerLocationUpdateReceiver.getContext(
        noPowerLocationUpdateReceiver));
    // The trip service is stopped when there is no SDK instance or it has no trip manager.
    if (gallevoImpl == null || gallevoImpl.getTripManager() == null) {
      SdkUtils.stopTripService(NoPowerLocationUpdateReceiver.getContext(noPowerLocationUpdateReceiver));
    }
  }

  @Override
  public void run() {
    SdkLogger.logDebug(LOG_TAG, "run", "Detected potential auto trip using NoPowerUpdate");
    // Nothing is checked first; the detection task starts whenever run is called.
    NoPowerLocationUpdateReceiver.startDetectionTask(noPowerLocationUpdateReceiver);
  }

  private static final String LOG_TAG = "NoPowerLocationUpdateReceiver";
}
