/*
 * Empty class with no fields or methods.
 */
package com.gallevo.sdk.internal;

public class Placeholder2 {
}
