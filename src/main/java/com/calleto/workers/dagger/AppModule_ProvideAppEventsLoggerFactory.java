/*
 * Builds the Facebook AppEventsLogger by calling AppModule's provider method with a context taken
 * from a Context provider.
 */
package com.calleto.workers.dagger;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAppEventsLoggerFactory implements Factory<AppEventsLogger> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppEventsLoggerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppEventsLogger get() {
    // Each get() asks the context provider and calls the module again, with no caching here. A
    // null result throws NullPointerException with the message shown. The module call also
    // initialises the Facebook SDK each time it runs.
    return Preconditions.checkNotNull(
        module.provideAppEventsLogger(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppEventsLogger> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideAppEventsLoggerFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideAppEventsLogger(Context)}. */
  public static AppEventsLogger proxyProvideAppEventsLogger(AppModule instance, Context context) {
    return instance.provideAppEventsLogger(context);
  }
}
