/*
 * Empty class with no fields or methods for other code to use.
 */
package com.gallevo.sdk.internal;

public class MetricSupport {}
