package com.calleto.workers.util;

/**
 * Subclasses release their resources in onDestory, which is called when the screen is destroyed.
 */
public abstract class BaseViewModel {

  /**
   * Cleanup is done when the screen is being destroyed
   * Override this method to release resources.
   */
  public abstract void onDestory();
}
