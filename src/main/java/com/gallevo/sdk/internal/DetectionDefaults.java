/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.gallevo.sdk.internal;

public class DetectionDefaults {
}
