/*
 * Marker interface with no methods; it declares no callbacks of its own.
 */
package com.gallevo.sdk.internal;

public interface TripEventListener {
}
