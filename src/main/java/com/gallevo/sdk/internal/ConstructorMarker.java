package com.gallevo.sdk.internal;

// Marker parameter type for the AccidentConfig constructor.
public class ConstructorMarker {}
