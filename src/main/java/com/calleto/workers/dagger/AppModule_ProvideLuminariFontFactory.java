/*
 * Loads the Luminari typeface through AppModule, using a context taken from a provider on each
 * get().
 */
package com.calleto.workers.dagger;

import android.content.Context;
import android.graphics.Typeface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideLuminariFontFactory implements Factory<Typeface> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideLuminariFontFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Typeface get() {
    // Nothing is cached here: every get() calls the module, which reads the font file from assets
    // again. A null Typeface throws NullPointerException with the message shown.
    return Preconditions.checkNotNull(
        module.provideLuminariFont(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Typeface> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideLuminariFontFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideLuminariFont(Context)}. */
  public static Typeface proxyProvideLuminariFont(AppModule instance, Context context) {
    // Direct call for a caller that already holds the module and a context; there is no null
    // check.
    return instance.provideLuminariFont(context);
  }
}
