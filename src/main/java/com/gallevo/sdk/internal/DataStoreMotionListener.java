/*
 * Persists each motion sample to the shared DataStore on the handler thread, then broadcasts it
 * under the Motion action name.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Motion;

public class DataStoreMotionListener implements MotionManager.MotionListener {

  public final DataStore dataStore;

  public DataStoreMotionListener(DataStore dataStore) {
    this.dataStore = dataStore;
  }
  @Override
  public void onMotion(Motion motion) {
    SdkUtils.checkHandlerThread();
    dataStore.savePoint(motion);
    dataStore.broadcastDataPoint(motion, "com.gallevo.sdk.Motion");
  }
}
