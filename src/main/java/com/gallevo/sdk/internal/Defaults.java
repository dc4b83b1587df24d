/*
 * Holds one shared, non-final default threshold, initially 300.
 */
package com.gallevo.sdk.internal;

public class Defaults {
  public static int DEFAULT_THRESHOLD = 300;
}
