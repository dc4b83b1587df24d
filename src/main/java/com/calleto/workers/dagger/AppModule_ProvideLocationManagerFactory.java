/*
 * Dagger factory over AppModule.provideLocationManager. Each get() first takes a Context from
 * contextProvider, then passes it to the module, and throws NullPointerException when the module
 * returns null.
 */
package com.calleto.workers.dagger;

import android.content.Context;
import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideLocationManagerFactory implements Factory<LocationManager> {
  private final AppModule module;

  /**
   * Asked again on every get(), so this provider decides whether the same Context comes back each
   * time.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideLocationManagerFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    return Preconditions.checkNotNull(
        module.provideLocationManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationManager> create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideLocationManagerFactory(module, contextProvider);
  }

  /** Proxies {@link AppModule#provideLocationManager(Context)}. */
  public static LocationManager proxyProvideLocationManager(AppModule instance, Context context) {
    // Takes the Context as an argument and skips both the provider and the null check.
    return instance.provideLocationManager(context);
  }
}
