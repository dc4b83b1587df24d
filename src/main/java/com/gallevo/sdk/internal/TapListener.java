/*
 * Records each touch on the view it is attached to as a PhoneScreenTap holding the current time,
 * the display rotation and whether the event had non-zero coordinates. It then posts a TapNotifier
 * through ZdHandlers, which stores and broadcasts the tap.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.MainThread;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.gallevo.sdk.data.PhoneScreenTap;

// used to detect when a user taps the screen
public class TapListener implements View.OnTouchListener {
  public View tapView;
  public Context appContext;

  public TapListener(Context appContext) {
    // Only the application context is kept; getAppContext hands it to TapNotifier for the SDK
    // instance lookup.
    this.appContext = appContext.getApplicationContext();
  }

  public static Context getAppContext(TapListener tapListener) {
    return tapListener.appContext;
  }

  // called on the main thread
  @SuppressLint("ClickableViewAccessibility")
  @MainThread
  public boolean onTouch(View view, MotionEvent motionEvent) {
    WindowManager windowManager = (WindowManager) appContext.
            getSystemService(Context.WINDOW_SERVICE);
    // Falls back to ROTATION_0 when no WindowManager is available.
    int rotation = Surface.ROTATION_0;
    if (windowManager != null) {
      rotation = windowManager.getDefaultDisplay().getRotation();
    }
    // False only when both X and Y are exactly 0.
    boolean hasCoordinates = !(
        (motionEvent.getX() == 0) &&
        (motionEvent.getY() == 0)
    );
    long tapTimestamp = TimeProvider.getTimestamp();

    PhoneScreenTap tap = new PhoneScreenTap(tapTimestamp, rotation, hasCoordinates);
    ZdHandlers.post(appContext, new TapNotifier(this, tap));
    // Returning false leaves the touch unconsumed, so the view's own handling still runs.
    return false;
  }
}
