/*
 * Provides a constant filter whose asFilter result rejects every object, of any element type.
 */
package com.gallevo.sdk.internal;

/**
 * Constant filters.
 */
public enum ObjectFilters {
  ALWAYS_FALSE;

  public <T> ObjectFilter<T> asFilter() {
    return obj -> false;
  }
}
