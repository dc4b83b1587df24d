/*
 * Declares an empty marker interface with no methods.
 */
package com.gallevo.sdk.internal;

public interface SensorListener {
}
