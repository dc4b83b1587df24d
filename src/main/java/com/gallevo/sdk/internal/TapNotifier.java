package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.PhoneScreenTap;

public class TapNotifier implements Runnable {
  public final TapListener tapListener;
  public final PhoneScreenTap tap;

  public TapNotifier(TapListener tapListener, PhoneScreenTap tap) {
    this.tapListener = tapListener;
    this.tap = tap;
  }
  /**
   * Without an SDK instance or analytics tracker the tap is dropped silently. Otherwise it is
   * recorded, then tracked.
   */
  public void run() {
    GallevoImpl gallevo = GallevoImpl.getInstance(TapListener.getAppContext(tapListener));
    DataStore analyticsTracker = gallevo != null ? gallevo.getAnalyticsTracker() : null;
    if (analyticsTracker != null) {
      analyticsTracker.savePoint(tap);
      analyticsTracker.broadcastDataPoint(tap, "com.gallevo.sdk.PhoneTap");
    }
  }
}
