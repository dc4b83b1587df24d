/*
 * Immutable pair of millisecond bounds; nothing here checks that start precedes end.
 */
package com.gallevo.sdk.internal;

/**
 * A span of time in milliseconds, start and end included.
 */
public class TimeRange {
  public final long start;
  public final long end;

  public TimeRange(long start, long end) {
    this.start = start;
    this.end = end;
  }
}
