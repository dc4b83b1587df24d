/*
 * Holds the integer code that identifies a detector; the code is fixed when the object is
 * constructed.
 */
package com.gallevo.sdk.internal;

/**
 * A detector the native library implements, by its native code.
 */
public class NativeDetector {
  public final int code;

  public NativeDetector(int code) {
    this.code = code;
  }
}
