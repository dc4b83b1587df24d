package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

/**
 * A future whose value is supplied explicitly through {@link #set}.
 */
public final class SettableFuture<V> extends BaseFuture<V> {

  /**
   * Sets the result of this Future if it has not already been completed.
   *
   * @param value the value to set
   * @return true if this call completed the Future
   */
  public boolean set(@Nullable V value) {
    // Null is stored as the NULL marker, because the compare-and-set treats a null slot as not yet
    // completed.
    Object valueToSet = value == null ? NULL : value;
    // Only the first successful set completes the future. Later calls return false and post
    // nothing.
    if (ATOMIC_HELPER.compareAndSetValue(this, null, valueToSet)) {
      postCompletion(this);
      return true;
    }
    return false;
  }
}
