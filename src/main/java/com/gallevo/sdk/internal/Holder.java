/*
 * Empty class that declares no fields or methods of its own.
 */
package com.gallevo.sdk.internal;

public class Holder {
}
