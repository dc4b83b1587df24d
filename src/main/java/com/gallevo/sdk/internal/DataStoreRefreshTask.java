package com.gallevo.sdk.internal;

public class DataStoreRefreshTask implements Runnable {

  public final SdkConfigFetchHandler handler;

  public DataStoreRefreshTask(SdkConfigFetchHandler handler) {
    this.handler = handler;
  }
  @Override
  public void run() {
    // The instance is used without a null check, so this task must run only after setup.
    GallevoImpl gallevo = GallevoImpl.getInstance(handler.appContext);
    gallevo.startServices();

    // Services are started before the trip manager is checked.
    if (gallevo.getTripManager() == null) {
      // no trip manager: stop the trip service
      SdkUtils.stopTripService(handler.appContext);
    }
  }
}
