/*
 * Contract for types exposing an int code; DataPoint uploads such fields as that int.
 */
package com.gallevo.sdk.internal;

public interface IntValued {
  public int getValue();
}
