/*
 * Holds the class test that picks out byte arrays as generic binary values; it cannot be
 * instantiated.
 */
package com.gallevo.sdk.internal;

/**
 * Class predicates of the value types.
 */
public final class TypeFilters {
  /** Generic binary data: byte arrays. */
  public static final ObjectFilter<Class<?>> GENERIC = type -> type == byte[].class;

  private TypeFilters() {}
}
