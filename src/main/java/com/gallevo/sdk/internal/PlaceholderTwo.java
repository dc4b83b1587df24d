package com.gallevo.sdk.internal;

/**
 * Declares no members; it has no state or behavior.
 */
public class PlaceholderTwo {}
