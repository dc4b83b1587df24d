/*
 * Dagger factory for NetModule.provideOkHttpClient. get() rejects a null result with
 * NullPointerException; proxyProvideOkHttpClient does not.
 */
package com.calleto.workers.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Supplies the OkHttpClient through the module; each get() calls the module again, with no
 * instance kept here.
 */
public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  public NetModule_ProvideOkHttpClientFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // The module builds a fresh client with 10-second timeouts on every call, so two get() calls
    // give two clients, each with its own connection pool.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NetModule module) {
    return new NetModule_ProvideOkHttpClientFactory(module);
  }

  /** Proxies {@link NetModule#provideOkHttpClient()}. */
  public static OkHttpClient proxyProvideOkHttpClient(NetModule instance) {
    return instance.provideOkHttpClient();
  }
}
