/*
 * Two peer roles, each with a fixed int value exposed through getValue.
 */
package com.gallevo.sdk.internal;

public enum PeerRole implements IntValued {
  Client(1),
  Server(2);

  public final int value;

  PeerRole(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }
}
