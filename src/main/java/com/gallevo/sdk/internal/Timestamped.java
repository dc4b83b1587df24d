/*
 * Declares a one-method interface for objects that report their time as a long.
 */
package com.gallevo.sdk.internal;

public interface Timestamped {
    long getTimestamp();
}
