/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.gallevo.sdk.internal;

public class ReservedPlaceholder {

}
