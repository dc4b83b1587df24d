package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.NoSuchElementException;

/**
 * For special case of iterating GPS data points, allows filtering by quality.
 */
public class GpsFilterIterator<T extends GPS> extends DataStoreIterator {

    public final boolean filterLowAccuracy;
    public T current;

    /**
     * Make an iterator that filters GPS datapoints
     *
     * @param dataStore the data store to fetch data from
     * @param startTime start of the range to fetch from
     * @param endTime   end of range
     * @param maxCount  number of data points to fetch at once
     * @param filterLowAccuracy true if you want to only return high accuracy datapoints
     */
    public GpsFilterIterator(DataStore dataStore, long startTime, long endTime, int maxCount,
                      boolean filterLowAccuracy,
                      Class<T> dataType) {
        super(dataStore, dataType, startTime, endTime, maxCount);
        this.filterLowAccuracy = filterLowAccuracy;
        current = null;
    }

    @Override
    public boolean isSkipped(DataPoint point) {
        GPS gpsPoint = (GPS) point;
        return filterLowAccuracy && gpsPoint.horizontalAccuracy > 65;
    }

    /**
     * Same as the superclass next() but also keeps the returned point in current, which stays null
     * until the first call.
     */
    public T next() {
        if (index >= buffer.size()) {
            throw new NoSuchElementException("No datapoint to iterate");
        }
        current = (T) buffer.get(index);
        index += 1;
        return current;
    }
}
