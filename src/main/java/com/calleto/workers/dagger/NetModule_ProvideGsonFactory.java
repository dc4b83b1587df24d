/*
 * Dagger factory for NetModule.provideGson. get() throws NullPointerException with the given
 * message if the module returns null, while proxyProvideGson returns the module's result without
 * that check. Because provideGson builds a new Gson each time, two get() calls yield two Gson
 * objects.
 */
package com.calleto.workers.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Gson through the module; each get() calls the module again, with no instance kept here.
 */
public final class NetModule_ProvideGsonFactory implements Factory<Gson> {
  private final NetModule module;

  public NetModule_ProvideGsonFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NetModule module) {
    return new NetModule_ProvideGsonFactory(module);
  }

  /** Proxies {@link NetModule#provideGson()}. */
  public static Gson proxyProvideGson(NetModule instance) {
    return instance.provideGson();
  }
}
