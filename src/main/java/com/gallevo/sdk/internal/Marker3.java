/*
 * Empty interface declaring no methods, usable as a type marker.
 */
package com.gallevo.sdk.internal;

public interface Marker3 {
}
