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
   * Without an SDK instance or data store the tap is dropped silently. Otherwise it is
   * recorded, then tracked.
   */
  public void run() {
    GallevoImpl gallevo = GallevoImpl.getInstance(TapListener.getAppContext(tapListener));
    DataStore dataStore = gallevo != null ? gallevo.getDataStore() : null;
    if (dataStore != null) {
      dataStore.savePoint(tap);
      dataStore.broadcastDataPoint(tap, "com.gallevo.sdk.PhoneTap");
    }
  }
}
