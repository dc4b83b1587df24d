/*
 * Obtains GoogleAnalytics for a context by calling AppModule with the context read from its
 * provider.
 */
package com.calleto.workers.dagger;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideGoogleAnalyticsFactory implements Factory<GoogleAnalytics> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideGoogleAnalyticsFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleAnalytics get() {
    // Each call reads the provider and calls the module again. A null result becomes a
    // NullPointerException with the message below instead of being returned.
    return Preconditions.checkNotNull(
        module.provideGoogleAnalytics(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GoogleAnalytics> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideGoogleAnalyticsFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideGoogleAnalytics(Context)}. */
  public static GoogleAnalytics proxyProvideGoogleAnalytics(AppModule instance, Context context) {
    // Makes the same module call without the provider or the null check.
    return instance.provideGoogleAnalytics(context);
  }
}
