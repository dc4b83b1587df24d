package com.gallevo.sdk.internal;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Runs through a DataStore in timestamp order.
 *
 * @param <T> the type of data point to return. Should be a subclass of DataPoint.
 */
public class DataStoreIterator<T extends DataPoint> implements Iterator<T> {
    public final DataStore dataStore;
    public final Class<T> dataType;
    public final long endTime;
    public final int maxBufferSize;
    /**
     * Current chunk of at most maxBufferSize points, read from index onward; a null buffer ends
     * iteration.
     */
    public List<T> buffer;
    public int index = 0;

    /**
     * Creates a data store iterator over the given time range.
     */
    public DataStoreIterator(DataStore dataStore, Class<T> dataType, long startTime, long endTime,
                      int maxBufferSize) {
        this.dataStore = dataStore;
        this.dataType = dataType;
        this.endTime = endTime;
        this.maxBufferSize = maxBufferSize;
        this.buffer = dataStore.getDataPoints(dataType, startTime, endTime, maxBufferSize);
    }


    /**
     * If necessary, fetch the next chunk of data, and make sure index is in valid range.
     *
     * @return true if we are lined up on a valid data point, false otherwise
     */
    public final boolean advanceBuffer() {
        if (buffer == null) {
            return false;
        }
        // Refetch only once a non-empty chunk is used up. The next query starts one past the last
        // timestamp, e.g. last point at 5000 gives start 5001, and no query is made once that
        // reaches endTime.
        if (index == buffer.size() && !buffer.isEmpty()) {
            long startTime = buffer.get(buffer.size() - 1).timestamp + 1;
            if (startTime < endTime) {
                buffer = dataStore.getDataPoints(dataType, startTime, endTime, maxBufferSize);
                index = 0;
            }
        }
        // An empty refetched chunk leaves index 0 equal to its size, so this and every later call
        // return false.
        return index < buffer.size();
    }

    @Override
    public boolean hasNext() {
        // Skipped points and chunk refills are handled only here; next() returns whatever index
        // points at, so call hasNext() before each next().
        while (advanceBuffer() && isSkipped(buffer.get(index))) {
            index += 1;
        }
        return advanceBuffer();
    }

    @Override
    public T next() {
        if (index >= buffer.size()) {
            throw new NoSuchElementException("No datapoint to iterate");
        }
        T nextItem = buffer.get(index);
        index += 1;
        return nextItem;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove not supported when iterating datastore");
    }

    /**
     * Indicates whether a specific data point should be skipped. Useful if you only want to
     * return certain types of data points.
     *
     * @param dataPoint the data point to potentially skip.
     * @return true if the datapoint should be skipped, false otherwise.
     */
    public boolean isSkipped(T dataPoint) {
        return false;
    }
}
