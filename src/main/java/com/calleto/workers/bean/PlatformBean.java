/*
 * Pairs a fixed platform name with a selection flag; the flag starts false and is the only thing
 * that can change.
 */
package com.calleto.workers.bean;

/**
 * A ride platform the driver can pick, with its chosen state.
 */
public class PlatformBean {
  private String name;
  private boolean selected;

  public PlatformBean(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
