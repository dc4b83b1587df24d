package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * windowMillis is an int, so a window above 2147483 seconds overflows.
 */
public class GpsWindow<TDataPoint extends Timestamped> {

  public int windowMillis;

  /** points is always sorted by timestamp with largest at front */
  public LinkedList<TDataPoint> points;

  public final Class<? extends TDataPoint> dataPointClass;

  public GpsWindow(int windowSizeInSeconds, @NonNull Class<TDataPoint> dataPointClass) {
    windowMillis = windowSizeInSeconds * 1000;
    this.dataPointClass = dataPointClass;
    points = new LinkedList<TDataPoint>();
  }

  /**
   * Make a copy of the LinkedList, reverse and return.
   */
  public synchronized LinkedList<TDataPoint> copyReversed() {
    LinkedList<TDataPoint> copy = new LinkedList<TDataPoint>(points);
    Collections.reverse(copy);
    return copy;
  }

  /**
   * Returns the points with the newest first.
   * Please dont modify the return value of this function.
   */
  public synchronized LinkedList<TDataPoint> getPoints() {
    // Returns the internal list, not a copy. Iterating it without holding this object's lock can
    // overlap with add or clear.
    return points;
  }


  /**
   * Inserts a data point in timestamp order and drops points older than the window.
   */
  public synchronized void add(TDataPoint newDataPoint) {

    if (newDataPoint == null) {
      ErrorLogger.reportError(
          new IllegalStateException("Null datapoint: " + dataPointClass.getName()));
      return;
    }

    // Finds the first point that is not newer than the new one. A point with an equal timestamp
    // therefore ends up after the new point, and a late point lands in the middle.
    int index = 0;
    for (ListIterator<TDataPoint> it = points.listIterator(); it.hasNext();) {
      TDataPoint location = it.next();
      if (location.getTimestamp() <= newDataPoint.getTimestamp()) {
        break;
      }
      index++;
    }
    points.add(index, newDataPoint);


    try {
      // The window is measured from the newest point, not from the new one, so a late point older
      // than the window is dropped at once. With a 10 s window and newest 20000, points at 10000
      // stay and points at 9999 go.
      long oldestDataPointToRetain = points.getFirst().getTimestamp() - windowMillis;
      while (points.getLast().getTimestamp() < oldestDataPointToRetain) {
        points.removeLast();
      }
    }catch (NoSuchElementException e){
      ErrorLogger.reportError(e);
      SdkLogger.logDebug("SlidingTimeWindow","add","Illegal state: " + e.getMessage());
    }

  }

  public synchronized void clear() {
    points.clear();
  }

  /**
   * Gets points between timestamps (inclusive).
   */
  public synchronized List<TDataPoint> getPointsBetween(long startTimeMillis, long endTimeMillis) {
    return getPointsInRange(startTimeMillis, endTimeMillis, true, true);
  }

  /**
   * Gets points between timestamps, each end included only if its flag is set.
   */
  public synchronized List<TDataPoint> getPointsInRange(
      long startTimeMillis, long endTimeMillis,
      boolean startInRange, boolean endInRange) {

    List<TDataPoint> pointsInRange = new ArrayList<TDataPoint>();
    for (TDataPoint point : points) {
      // The list is newest first, so the first point older than the start ends the scan. If start
      // is after end, the result is empty.
      if (point.getTimestamp() < startTimeMillis) {
        break;
      }
      if (point.getTimestamp() > endTimeMillis) {
        continue;
      }
      if (!startInRange && point.getTimestamp() == startTimeMillis) {
        continue;
      }
      if (!endInRange && point.getTimestamp() == endTimeMillis) {
        continue;
      }
      // Insert to the front because the input is newest first.
      // The output must be oldest first.
      pointsInRange.add(0, point);
    }
    return pointsInRange;
  }
}
