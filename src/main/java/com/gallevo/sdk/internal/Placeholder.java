/*
 * Empty class with no fields, methods or state.
 */
package com.gallevo.sdk.internal;

public class Placeholder {
}
