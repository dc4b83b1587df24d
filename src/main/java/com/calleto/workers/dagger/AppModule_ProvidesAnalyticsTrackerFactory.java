/*
 * Produces a Google Analytics Tracker by passing a context and a GoogleAnalytics object, both read
 * from providers, to AppModule, which names the tracker from a string resource. On each call the
 * context provider is read before the analytics provider.
 */
package com.calleto.workers.dagger;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidesAnalyticsTrackerFactory implements Factory<Tracker> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GoogleAnalytics> analyticsProvider;

  public AppModule_ProvidesAnalyticsTrackerFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<GoogleAnalytics> analyticsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public Tracker get() {
    // Nothing is kept here, so a new tracker is requested on every get(). A null result throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesAnalyticsTracker(contextProvider.get(), analyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Tracker> create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<GoogleAnalytics> analyticsProvider) {
    return new AppModule_ProvidesAnalyticsTrackerFactory(module, contextProvider, analyticsProvider);
  }

  /** Proxies {@link AppModule#providesAnalyticsTracker(Context, GoogleAnalytics)}. */
  public static Tracker proxyProvidesAnalyticsTracker(
      AppModule instance, Context context, GoogleAnalytics googleAnalytics) {
    // Skips the providers and the null check; the caller supplies both arguments.
    return instance.providesAnalyticsTracker(context, googleAnalytics);
  }
}
