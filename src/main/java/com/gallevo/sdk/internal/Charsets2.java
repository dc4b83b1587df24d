package com.gallevo.sdk.internal;

import java.nio.charset.Charset;

/**
 * Every Java platform supports UTF-8, so this lookup does not fail at class initialization.
 */
public final class Charsets2 {

  /**
   * Fixed eight-bit Unicode Transformation Format.
   */
  public static final Charset UTF_8 = Charset.forName("UTF-8");
}
