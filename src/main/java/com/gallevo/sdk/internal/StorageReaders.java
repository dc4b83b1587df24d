/*
 * Three distinct marker objects, one per storage mode. Each is its own anonymous subclass, so they
 * differ by identity and by class.
 */
package com.gallevo.sdk.internal;

/**
 * Markers naming the readers of the storage modes; the SDK only writes, so no reader is attached.
 */
public final class StorageReaders {
  public static final GallevoMarker DOCUMENT = new GallevoMarker() {};
  public static final GallevoMarker FIELD = new GallevoMarker() {};
  public static final GallevoMarker KEY = new GallevoMarker() {};

  private StorageReaders() {}
}
