package com.gallevo.sdk.internal;

/**
 * Empty placeholder class.
 */
public class Placeholder3 {
}
