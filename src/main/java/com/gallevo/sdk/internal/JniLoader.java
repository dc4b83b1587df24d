/*
 * Process-wide loader for native libraries: initialize keeps the first non-null application
 * context it receives and then loads the library named in that call. loadLibraries goes through
 * ReLinker when a context is known and through System.loadLibrary otherwise.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;

public final class JniLoader {
  @SuppressLint("StaticFieldLeak")
  public static final JniLoader INSTANCE = new JniLoader();

  public Context context;

  public void initialize(final @Nullable Context context) {
    if (context != null && this.context == null) {
      this.context = context.getApplicationContext();
    }
    loadLibraries("zdcd");
  }


  /**
   * Synchronized so that concurrent loads run one at a time; a link failure is logged, reported
   * and then rethrown to the caller.
   */
  public final synchronized void loadLibraries(final String... libraries) {
    try {
      if (context != null) {
        ReLinkerInstance instance = ReLinker.log(new JniLoaderLogger(this));
        for (String library : libraries) {
          instance.loadLibrary(context, library);
        }
      } else {
        for (String library : libraries) {
          System.loadLibrary(library);
        }
      }
    } catch (final UnsatisfiedLinkError e) {
      SdkLogger.logError("JniLoader", "loadLibraries",
          MessageUtils.newStringBuilder("Native code library failed to load.\n %s: ").append(e.getMessage()).toString());
      ErrorLogger.reportError(e);
      throw e;
    }
  }
}
