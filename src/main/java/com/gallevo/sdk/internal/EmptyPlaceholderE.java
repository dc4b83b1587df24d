/*
 * Empty class with no fields, constructors of its own or methods.
 */
package com.gallevo.sdk.internal;

public class EmptyPlaceholderE {
}
