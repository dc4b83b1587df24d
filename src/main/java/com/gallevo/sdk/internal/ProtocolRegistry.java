/*
 * Holds one shared constant, the storage mode for maps, and cannot be instantiated.
 */
package com.gallevo.sdk.internal;

/**
 * The storage modes the upload encoding uses.
 */
public final class ProtocolRegistry {
  /** Whole maps are written as documents. */
  public static final StorageMode mapSerializer = StorageMode.DOCUMENT;

  private ProtocolRegistry() {}
}
