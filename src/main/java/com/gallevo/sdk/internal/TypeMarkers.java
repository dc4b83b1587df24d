/*
 * Holds the shared, stateless marker for generic values, which is compared by identity.
 */
package com.gallevo.sdk.internal;

/**
 * Markers naming the readers of the value types.
 */
public final class TypeMarkers {
  public static final GallevoMarker GENERIC = new GallevoMarker() {};

  private TypeMarkers() {}
}
