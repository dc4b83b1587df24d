package com.gallevo.sdk.internal;

/**
 * Empty placeholder class.
 */
public class EmptyHolder {

    /**
     * Does nothing; instances carry no state.
     */
    public EmptyHolder() { }
}
