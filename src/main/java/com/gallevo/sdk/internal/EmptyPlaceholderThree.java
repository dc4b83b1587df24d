/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.gallevo.sdk.internal;

public class EmptyPlaceholderThree {
}
