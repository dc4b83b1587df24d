package com.gallevo.sdk.internal;

import javax.annotation.Nullable;

/**
 * Interface for object filters
 */
public interface ObjectFilter<T> {
    /**
     * Returns true if the object is valid and satisfies the filter
     * @param obj Input object
     * @return True if filter is satisfied
     */
    public boolean apply(@Nullable T obj);
}
