/*
 * PhoneTap is the only detector kind defined.
 */
package com.gallevo.sdk.internal;

/**
 * Kinds of event detector a detector config can name.
 */
public enum DetectorType {
  PhoneTap
}
