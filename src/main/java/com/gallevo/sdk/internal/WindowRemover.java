package com.gallevo.sdk.internal;

import android.content.Context;
import android.view.WindowManager;

/**
 * Removes the overlay view of the trip's {@link TapListener} from the window and then detaches
 * the listener from the trip.
 */
public class WindowRemover implements Runnable {

  private final TripManager tripManager;

  public WindowRemover(TripManager tripManager) {
    this.tripManager = tripManager;
  }

  @Override
  public void run() {
    // tapDetector must be non-null. If the window service is unavailable, the view is not removed
    // but its reference is still cleared.
    TapListener tapDetector = tripManager.phoneTapDetector;
    if (tapDetector.tapView != null) {
      WindowManager windowManager =
          (WindowManager)
              tapDetector.appContext.getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null) {
        windowManager.removeView(tapDetector.tapView);
      }
      tapDetector.tapView = null;
    }
    // The detector is detached from the trip in every case.
    tripManager.phoneTapDetector = null;
  }
}
