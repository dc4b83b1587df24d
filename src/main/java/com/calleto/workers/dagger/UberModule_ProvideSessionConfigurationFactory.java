/*
 * Dagger factory for UberModule.provideSessionConfiguration. get() calls the module each time and
 * throws NullPointerException if it returns null.
 */
package com.calleto.workers.dagger;

import com.uber.sdk.rides.client.SessionConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UberModule_ProvideSessionConfigurationFactory
    implements Factory<SessionConfiguration> {
  private final UberModule module;

  public UberModule_ProvideSessionConfigurationFactory(UberModule module) {
    this.module = module;
  }

  @Override
  public SessionConfiguration get() {
    // Each call runs the module's builder again, giving a new SessionConfiguration per get().
    return Preconditions.checkNotNull(
        module.provideSessionConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionConfiguration> create(UberModule module) {
    return new UberModule_ProvideSessionConfigurationFactory(module);
  }

  /** Proxies {@link UberModule#provideSessionConfiguration()}. */
  public static SessionConfiguration proxyProvideSessionConfiguration(UberModule instance) {
    // Makes the same module call without the null check.
    return instance.provideSessionConfiguration();
  }
}
