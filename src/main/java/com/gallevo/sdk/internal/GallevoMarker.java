/*
 * Declares no members, so implementing it only tags a type.
 */
package com.gallevo.sdk.internal;

public interface GallevoMarker {
}
