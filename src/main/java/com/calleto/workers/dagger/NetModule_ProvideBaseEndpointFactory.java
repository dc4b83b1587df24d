/*
 * Supplies Endpoints from NetModule's provideBaseEndpoint, given a Retrofit read from its
 * provider. Which Retrofit that is depends on the provider passed to the constructor or to create.
 */
package com.calleto.workers.dagger;

import com.calleto.workers.network.Endpoints;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideBaseEndpointFactory implements Factory<Endpoints> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvideBaseEndpointFactory(
      NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Endpoints get() {
    // Each get() reads the Retrofit provider and calls the module again, with no caching. A null
    // result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideBaseEndpoint(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Endpoints> create(NetModule module, Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideBaseEndpointFactory(module, retrofitProvider);
  }

  /** Proxies {@link NetModule#provideBaseEndpoint(Retrofit)}. */
  public static Endpoints proxyProvideBaseEndpoint(NetModule instance, Retrofit retrofit) {
    // There is no null check on this path.
    return instance.provideBaseEndpoint(retrofit);
  }
}
