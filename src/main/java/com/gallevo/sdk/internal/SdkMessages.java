/*
 * Holds fixed user-facing message text; the private constructor prevents instances.
 */
package com.gallevo.sdk.internal;

/**
 * Messages the SDK gives its callers.
 */
public final class SdkMessages {
  public static final String UNSUPPORTED_ANDROID_VERSION =
      "Acme SDK needs Android 5.0 (Lollipop) or newer.";

  private SdkMessages() {}
}
