/*
 * Copies dependencies from Dagger providers into the login activity's package-private @Inject
 * fields. injectMembers calls get() on each provider once per call and assigns endpoints, prefs
 * and config in that order. A null instance throws NullPointerException before any provider is
 * read. The static injectX methods each set one field from its provider.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;
import com.uber.sdk.rides.client.SessionConfiguration;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EarnUberLoginActivity_MembersInjector implements MembersInjector<EarnUberLoginActivity> {
  /**
   * Each provider is fixed at construction and queried on every injectMembers call, so the scope
   * the component gives each binding decides whether activities share instances.
   */
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;
  private final Provider<SessionConfiguration> configProvider;

  public EarnUberLoginActivity_MembersInjector(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider, Provider<SessionConfiguration> configProvider) {  
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<EarnUberLoginActivity> create(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider, Provider<SessionConfiguration> configProvider) {
    return new EarnUberLoginActivity_MembersInjector(endpointsProvider, prefsProvider, configProvider);
  }

  /**
   * This is what the component's inject(EarnUberLoginActivity) runs, so it must finish before
   * onCreate touches config, prefs or endpoints.
   */
  @Override
  public void injectMembers(EarnUberLoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
    instance.config = configProvider.get();
  }

  public static void injectEndpoints(EarnUberLoginActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(EarnUberLoginActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectConfig(EarnUberLoginActivity instance, Provider<SessionConfiguration> configProvider) {
    instance.config = configProvider.get();
  }
}
