/*
 * Adapts a DataStore to the CDataSourceIf callback interface. Each request for a time range
 * queries the store for GPS or Motion points. Every point is wrapped in a GpsBatch or MotionSample
 * and added to a new CGpsList or CMotionList. The store is the only state shared between calls,
 * and nothing is cached.
 */
package com.gallevo.sdk.cpp;

import com.gallevo.sdk.cdetectorlib.CDataSourceIf;
import com.gallevo.sdk.cdetectorlib.CGpsList;
import com.gallevo.sdk.cdetectorlib.CMotionList;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.GpsBatch;
import com.gallevo.sdk.internal.MotionSample;

/**
 * Serves the trip processor the GPS and motion data stored in a DataStore.
 */
public class JDataSource extends CDataSourceIf {
  /**
   * Public and final, so the store given to the constructor serves every query for this object's
   * lifetime.
   */
  public final DataStore dataStore;

  public JDataSource(DataStore dataStore) {
    this.dataStore = dataStore;
  }

  /** A negative numPoints means all points in the range; reverse gives the newest first. */
  @Override
  public CGpsList getGps(long startTimestamp, long endTimestamp, boolean reverse, int numPoints) {
    CGpsList list = new CGpsList();
    for (GPS gps : dataStore.queryDataPoints(GPS.class, startTimestamp, endTimestamp, numPoints,
        reverse ? DataStore.SortOrder.DESC : DataStore.SortOrder.ASC)) {
      list.add(new GpsBatch(gps));
    }
    return list;
  }

  @Override
  public CMotionList getMotion(long startTimestamp, long endTimestamp, boolean reverse,
      int numPoints) {
    // Follows the same path as getGps: the range and numPoints pass straight through, and reverse
    // selects descending order.
    CMotionList list = new CMotionList();
    for (Motion motion : dataStore.queryDataPoints(Motion.class, startTimestamp, endTimestamp,
        numPoints, reverse ? DataStore.SortOrder.DESC : DataStore.SortOrder.ASC)) {
      list.add(new MotionSample(motion));
    }
    return list;
  }
}
