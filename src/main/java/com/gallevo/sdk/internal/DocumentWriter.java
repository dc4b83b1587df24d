package com.gallevo.sdk.internal;

/**
 * Base interface for document writers.
 */
public interface DocumentWriter {
}
