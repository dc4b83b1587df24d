/*
 * Dagger module that builds the network stack in layers. Gson and OkHttpClient feed the private
 * retrofit helper, which makes one Retrofit per host, and each Retrofit turns the Endpoints
 * interface into a client. The @Named values base and heatmap keep the two same-typed Retrofit and
 * Endpoints bindings apart, so an injection point must carry the matching name.
 */
package com.calleto.workers.dagger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calleto.workers.network.Endpoints;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app's two API hosts: the base API (the host SherpaNetworkManager uses) and
 * the heatmap service (the host HeatMapModel posts to). Both share one Gson and one OkHttpClient.
 */
@dagger.Module
public class NetModule {
  /**
   * Retrofit requires a base URL that ends in a slash, and relative Endpoints paths resolve
   * against it.
   */
  private static final String BASE_URL = "https://www.api.example/";
  private static final String HEATMAP_URL = "https://www.heatmapservice.example/";

  @Provides
  @Singleton
  Gson provideGson() {
    // Default Gson configuration, used by the converters of both Retrofit instances.
    return new GsonBuilder().create();
  }

  @Provides
  @Singleton
  OkHttpClient provideOkHttpClient() {
    // The same 10 s that SherpaNetworkManager gives its Volley requests.
    return new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build();
  }

  @Provides
  @Singleton
  @Named("base")
  Retrofit provideRetrofitBase(Gson gson, OkHttpClient okHttpClient) {
    return retrofit(BASE_URL, gson, okHttpClient);
  }

  @Provides
  @Singleton
  @Named("heatmap")
  Retrofit provideRetrofitHeatmap(Gson gson, OkHttpClient okHttpClient) {
    return retrofit(HEATMAP_URL, gson, okHttpClient);
  }

  @Provides
  @Singleton
  @Named("base")
  Endpoints provideBaseEndpoint(@Named("base") Retrofit retrofit) {
    return retrofit.create(Endpoints.class);
  }

  @Provides
  @Singleton
  @Named("heatmap")
  Endpoints provideHeatmapEndpoint(@Named("heatmap") Retrofit retrofit) {
    // Uses the same Endpoints interface as the base binding, so every method exists on both, but
    // each call goes to the host of the Retrofit that created it.
    return retrofit.create(Endpoints.class);
  }

  private static Retrofit retrofit(String baseUrl, Gson gson, OkHttpClient okHttpClient) {
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();
  }
}
