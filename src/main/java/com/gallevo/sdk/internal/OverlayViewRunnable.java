package com.gallevo.sdk.internal;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class OverlayViewRunnable implements Runnable {
    public final TripManager tripManager;

    public OverlayViewRunnable(TripManager tripManager) {
        this.tripManager = tripManager;
    }

    @Override
    public void run() {
        TapListener phoneTapDetector = tripManager.phoneTapDetector;
        // Without overlay permission addView would throw, so return before building the window.
        if (!PermissionUtils.canDrawOverlays(phoneTapDetector.appContext)
                || PermissionUtils.overlayDisabled) {
            return;
        }
        WindowManager wm =
                (WindowManager) phoneTapDetector.appContext.getSystemService(Context.WINDOW_SERVICE);
        // Creating new overlay window
        int windowType;
        // TYPE_SYSTEM_ALERT is not accepted for app overlays from Oreo on, which need
        // TYPE_APPLICATION_OVERLAY.
        if (AndroidCompat.isAtLeastOreo()) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // A zero-size window at the top-left: with these flags touches still reach the windows
        // below, while the listener gets ACTION_OUTSIDE for them.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0,
                0,
                0,
                0,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        phoneTapDetector.tapView = new View(phoneTapDetector.appContext);
        phoneTapDetector.tapView.setOnTouchListener(phoneTapDetector);

        // tapView is assigned even when no window manager is returned, but is then never attached.
        if (wm != null) {
            wm.addView(phoneTapDetector.tapView, params);
        }
    }
}
