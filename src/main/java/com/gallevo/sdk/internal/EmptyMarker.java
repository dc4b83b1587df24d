package com.gallevo.sdk.internal;

/**
 * Placeholder parameter type used only to disambiguate constructors.
 */
public class EmptyMarker {}
