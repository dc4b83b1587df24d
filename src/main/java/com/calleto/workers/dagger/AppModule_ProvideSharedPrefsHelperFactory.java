/*
 * Creates a SharedPrefsHelper around a context by calling AppModule, reading the context from its
 * provider each time.
 */
package com.calleto.workers.dagger;

import android.content.Context;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSharedPrefsHelperFactory implements Factory<SharedPrefsHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideSharedPrefsHelperFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPrefsHelper get() {
    // This factory keeps no instance, so every get() builds a new helper through the module. A
    // null result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSharedPrefsHelper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPrefsHelper> create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideSharedPrefsHelperFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideSharedPrefsHelper(Context)}. */
  public static SharedPrefsHelper proxyProvideSharedPrefsHelper(
      AppModule instance, Context context) {
    // Bypasses the provider and the null check and uses the context given by the caller.
    return instance.provideSharedPrefsHelper(context);
  }
}
