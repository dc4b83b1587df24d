/*
 * Dagger factory for NetModule.provideRetrofitHeatmap, the Retrofit for the heatmap host. It
 * matches the base factory except for the module method it calls, and get() rejects a null result
 * with NullPointerException.
 */
package com.calleto.workers.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Supplies the heatmap Retrofit from the given Gson and OkHttpClient providers; each get() calls
 * the module again, with no instance kept here.
 */
public final class NetModule_ProvideRetrofitHeatmapFactory implements Factory<Retrofit> {
  private final NetModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetModule_ProvideRetrofitHeatmapFactory(
      NetModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Gson is taken before the client because Java evaluates arguments left to right. Each call
    // yields a new Retrofit aimed at the heatmap host.
    return Preconditions.checkNotNull(
        module.provideRetrofitHeatmap(gsonProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      NetModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetModule_ProvideRetrofitHeatmapFactory(module, gsonProvider, okHttpClientProvider);
  }

  /** Proxies {@link NetModule#provideRetrofitHeatmap(Gson, OkHttpClient)}. */
  public static Retrofit proxyProvideRetrofitHeatmap(
      NetModule instance, Gson gson, OkHttpClient okHttpClient) {
    // Builds from the Gson and client it is given, with no null check.
    return instance.provideRetrofitHeatmap(gson, okHttpClient);
  }
}
