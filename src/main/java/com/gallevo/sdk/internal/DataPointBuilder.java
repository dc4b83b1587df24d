/*
 * Abstract builder whose build method produces a single DataPoint subtype.
 */
package com.gallevo.sdk.internal;

public abstract class DataPointBuilder<T extends DataPoint> {

  public abstract T build();
}
