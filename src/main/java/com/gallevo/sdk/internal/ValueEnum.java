/*
 * Lets enums expose an integer code that does not depend on their declaration order.
 */
package com.gallevo.sdk.internal;

/**
 * An enum whose constants carry a stable integer value (the one stored and sent).
 */
public interface ValueEnum {
    int getValue();
}
