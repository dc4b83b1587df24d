/*
 * Builds an EventsLoggingHelper by asking three providers, for Firebase analytics, the Facebook
 * logger and the Google Analytics tracker, and passing the results to AppModule. Holding providers
 * instead of objects means each dependency is obtained only when get() runs. The static create
 * method builds the same factory as the constructor.
 */
package com.calleto.workers.dagger;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calleto.workers.helpers.EventsLoggingHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideEventsLoggingHelperFactory implements Factory<EventsLoggingHelper> {
  private final AppModule module;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<AppEventsLogger> appEventsLoggerProvider;

  private final Provider<Tracker> trackerProvider;

  public AppModule_ProvideEventsLoggingHelperFactory(
      AppModule module,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<AppEventsLogger> appEventsLoggerProvider,
      Provider<Tracker> trackerProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.appEventsLoggerProvider = appEventsLoggerProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public EventsLoggingHelper get() {
    // The three providers are read left to right on every call, and nothing is cached here. A null
    // from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideEventsLoggingHelper(
            analyticsProvider.get(), appEventsLoggerProvider.get(), trackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventsLoggingHelper> create(
      AppModule module,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<AppEventsLogger> appEventsLoggerProvider,
      Provider<Tracker> trackerProvider) {
    return new AppModule_ProvideEventsLoggingHelperFactory(
        module, analyticsProvider, appEventsLoggerProvider, trackerProvider);
  }

  /** Proxies {@link AppModule#provideEventsLoggingHelper(FirebaseAnalytics, AppEventsLogger, Tracker)}. */
  public static EventsLoggingHelper proxyProvideEventsLoggingHelper(
      AppModule instance,
      FirebaseAnalytics firebaseAnalytics,
      AppEventsLogger appEventsLogger,
      Tracker tracker) {
    // Unlike get(), this skips the null check and takes ready-made objects, so the caller chooses
    // each dependency.
    return instance.provideEventsLoggingHelper(firebaseAnalytics, appEventsLogger, tracker);
  }
}
