/*
 * Declares an empty public class with no fields or methods.
 */
package com.gallevo.sdk.internal;

public class UnusedPlaceholder {
}
