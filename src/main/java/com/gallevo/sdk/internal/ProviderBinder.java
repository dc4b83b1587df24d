/*
 * Builds a ConfigHolder listener from this binder and the TripProcessor, then gets a
 * RawMotionManager from SensorProvider's provider that reports to that listener.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

public class ProviderBinder {
  public RawMotionManager.MotionListener listener;
  public RawMotionManager provider;
  public boolean enabled;

  public ProviderBinder(Context context, TripProcessor config) {
    listener = new ConfigHolder(this, config);
    provider = SensorProvider.provider.createRawMotionManager(context, listener);
  }
}
