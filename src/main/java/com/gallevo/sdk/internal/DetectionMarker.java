/*
 * Empty class with no members; its instances carry no data.
 */
package com.gallevo.sdk.internal;

public class DetectionMarker {
}
