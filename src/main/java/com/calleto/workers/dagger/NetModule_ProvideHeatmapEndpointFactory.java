/*
 * Supplies Endpoints from NetModule's provideHeatmapEndpoint rather than provideBaseEndpoint,
 * taking a Retrofit from its provider. Both factories return the same Endpoints type, so the
 * module method each one calls is what tells them apart.
 */
package com.calleto.workers.dagger;

import com.calleto.workers.network.Endpoints;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideHeatmapEndpointFactory implements Factory<Endpoints> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvideHeatmapEndpointFactory(
      NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Endpoints get() {
    // No instance is kept here, so each get() reads the provider and calls the module again. A
    // null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideHeatmapEndpoint(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Endpoints> create(NetModule module, Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideHeatmapEndpointFactory(module, retrofitProvider);
  }

  /** Proxies {@link NetModule#provideHeatmapEndpoint(Retrofit)}. */
  public static Endpoints proxyProvideHeatmapEndpoint(NetModule instance, Retrofit retrofit) {
    return instance.provideHeatmapEndpoint(retrofit);
  }
}
