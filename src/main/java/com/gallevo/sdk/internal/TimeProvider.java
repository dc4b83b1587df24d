package com.gallevo.sdk.internal;

import android.os.SystemClock;

import java.util.Date;

/**
 * Utility class to provide timestamps. They are based on the wall clock time taken at app launch
 * plus the {@link SystemClock#elapsedRealtime()} passed since then, so later changes of the
 * system clock do not affect them.
 */
public class TimeProvider {

  public static Clock clock;

  static {
    clock = new ElapsedClock();
  }

  public interface Clock {}

  private static class ElapsedClock implements Clock {

    /**
     * The epoch timestamp taken at app launch.
     */
    public static final long wallClockStartMillis;


    static {
      wallClockStartMillis = new Date().getTime();
    }

    /**
     * The elapsed real time since boot (in milliseconds) taken at app launch.
     */
    public static final long elapsedStartMillis;

    static {
      elapsedStartMillis = SystemClock.elapsedRealtime();
    }

    private ElapsedClock() {}

    public long getTimestamp() {
      return elapsedToWallTime(SystemClock.elapsedRealtime());
    }

    public void setTimestampOverride(long timestampOverride) {
      // Overrides are ignored by this clock.
    }

    public long elapsedToWallTime(long elapsedRealTimeTimestamp) {
      // Example: started at wall time 1,000,000 with elapsed 5,000. Elapsed 8,000 then maps to
      // 1,003,000.
      return (elapsedRealTimeTimestamp - elapsedStartMillis) + wallClockStartMillis;
    }
  }

  /**
   * Provides a timestamp.
   */
  public static long getTimestamp() {
    // The cast requires clock to still be an ElapsedClock. Assigning another Clock makes all three
    // static methods throw ClassCastException.
    return ((ElapsedClock) clock).getTimestamp();
  }

  /**
   * Converts elapsed real time timestamp since boot to wall clock time in millisec.
   */
  public static long elapsedToWallTime(long elapsedRealTimeTimestamp) {
    return ((ElapsedClock) clock).elapsedToWallTime(elapsedRealTimeTimestamp);
  }

  /**
   * Has no effect with the current clock.
   */
  public static void setTimestampOverride(long timestampOverride) {
    ((ElapsedClock) clock).setTimestampOverride(timestampOverride);
  }
}
