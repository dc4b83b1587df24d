/*
 * Gets the FirebaseAnalytics instance for a context through AppModule, reading the context from
 * its provider each time get() runs.
 */
package com.calleto.workers.dagger;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideFirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideFirebaseAnalyticsFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    // Nothing is cached in this factory. A null from the module call fails with
    // NullPointerException carrying the message below rather than being handed to a dependent.
    return Preconditions.checkNotNull(
        module.provideFirebaseAnalytics(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAnalytics> create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideFirebaseAnalyticsFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideFirebaseAnalytics(Context)}. */
  public static FirebaseAnalytics proxyProvideFirebaseAnalytics(
      AppModule instance, Context context) {
    // Calls the module directly with the given context and does no null check.
    return instance.provideFirebaseAnalytics(context);
  }
}
