/*
 * Empty public class with no fields, methods or declared constructor.
 */
package com.gallevo.sdk.internal;

public class ReservedMarker {
}
