/*
 * Moves the shared drive context to the END state when it handles an intent, but only if that
 * context reports a started drive.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class EndDriveReceiver extends ToggleableReceiver {
  public final DriveContext driveContext;

  public EndDriveReceiver(@NonNull DriveContext driveContext) {
    super();
    this.driveContext = driveContext;
  }

  @Override
  public void handleIntent(@NonNull Context context, @NonNull Intent intent) {
    // A drive that never started is left as it is, whatever intent arrives.
    if (!driveContext.started) {
      // End only if we have really started a drive
      return;
    }
    driveContext.setState(DriveState.END);
  }
}
