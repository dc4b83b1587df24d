/*
 * Two-phase marker whose getValue returns 1 or 2, not its ordinal.
 */
package com.gallevo.sdk.internal;

public enum StartEndPhase implements ValueEnum {
  Start(1),
  End(2);

  public final int value;

  StartEndPhase(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
