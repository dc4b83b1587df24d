/*
 * Reads stored data points for a data type from DataStore, either over one time window with a row
 * limit or across several windows under a shared cap. Trip requests become TripSummary objects
 * stamped with the upload and experiment settings. GPS requests go to the high-frequency table
 * when the config flag is on, and other types resolve to a class through EventTypeMapper.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataPointFetcher {
  public final DataStore dataStore;
  public final SdkConfig config;

  public DataPointFetcher(DataStore dataStore, SdkConfig config) {
    this.dataStore = dataStore;
    this.config = config;
  }

  public List<? extends DataPoint> fetchData(DataType dataType,
                                      long start, long end,
                                      int limit) {
    // Trip and TripSummary requests both return summaries built from stored trips.
    if (dataType == DataType.TripSummary || dataType == DataType.Trip) {
      List<TripSummary> summaries = new ArrayList<>();
      List<Trip> trips = this.dataStore.getTrips(start, end, limit);
      for (Trip trip : trips) {
        // Stops at the first trip that is not yet analyzed, so only the leading run of analyzed
        // trips, in the store's order, is summarized.
        if (trip.state != Trip.TripState.ANALYZED) {
          break;
        }
        TripSummary tripSummary = TripUtil.buildTripSummary(trip, this.dataStore);
        tripSummary.summaryOnly = this.config.upload.summaryOnly;
        tripSummary.experimentId = this.config.experimentId;
        summaries.add(tripSummary);
      }
      return summaries;
    } else if (isHighFreqGpsEnabled(dataType)) {
      return this.dataStore.getDataPoints(HighFreqGps.class, start, end, limit);
    } else if (EventTypeMapper.dataClassFor(dataType) != null) {
      return this.dataStore.getDataPoints(
        EventTypeMapper.dataClassFor(dataType), start, end, limit);
    } else if (dataType == DataType.GeoFence) {
      return Collections.emptyList();
    } else {
      // Unknown types are reported and then fall through to an empty list.
      ErrorLogger.reportError(
        new IllegalStateException(
          MessageUtils.newStringBuilder("Unable to fetch data points of unknown type: ")
            .append(dataType.name()).toString()));
    }

    return Collections.emptyList();
  }

  /**
   * This is a helper function to determine whether to use high frequency
   * GPS table based on the enableHighFreqGpsAndroid configuration.
   */
  public final boolean isHighFreqGpsEnabled(DataType dataType) {
    return dataType == DataType.GPS &&
       config.misc.enableHighFreqGpsAndroid == Boolean.TRUE;
  }

  public List<? extends DataPoint> fetchPointsForRanges(DataType dataType,
                                                 @NonNull List<TimeRange> ranges) {

    Class<? extends DataPoint> kclass =
        EventTypeMapper.dataClassFor(dataType);
    // Check if this needs to be fetched from the HighFreqGps table
    if (isHighFreqGpsEnabled(dataType)) {
      kclass = HighFreqGps.class;
    }

    if (kclass != null) {
      int totalDataRowsRetrieved = 0;
      List<DataPoint> res = new ArrayList<>();
      for (TimeRange range : ranges) {
        // Thread.interrupted clears the flag, and an interrupt discards the rows already
        // collected.
        if (Thread.interrupted()) {
          return Collections.emptyList();
        }
        // Each query asks only for the remaining budget. For example, 6,000 rows from the first
        // range leave a limit of 4,000 for the next, and reaching 10,000 ends the loop.
        List<? extends DataPoint> dataPoints =
          this.dataStore.getDataPoints(kclass,
                            range.start, range.end,
                            1000 * 10 - totalDataRowsRetrieved);
        res.addAll(dataPoints);
        totalDataRowsRetrieved += dataPoints.size();
        if (totalDataRowsRetrieved >= 1000 * 10) {
          break;
        }
      }
      return res;
    }
    return Collections.emptyList();
  }
}
