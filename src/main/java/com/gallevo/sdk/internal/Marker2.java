/*
 * Empty class with no fields or methods; it carries no state or behavior.
 */
package com.gallevo.sdk.internal;

public class Marker2 {
}
