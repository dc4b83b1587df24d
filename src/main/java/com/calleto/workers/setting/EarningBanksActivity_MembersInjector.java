/*
 * Copies Dagger providers' values into the bank list activity's package-private @Inject fields.
 * injectMembers rejects a null instance with NullPointerException, then calls get() on each
 * provider once and sets endpoints, then prefs. The static injectX methods set a single field
 * each, from the given provider.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EarningBanksActivity_MembersInjector implements MembersInjector<EarningBanksActivity> {
  /**
   * Both providers are fixed at construction and queried on every injectMembers call.
   */
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;

  public EarningBanksActivity_MembersInjector(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {  
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<EarningBanksActivity> create(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new EarningBanksActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  /**
   * This is what the component's inject(EarningBanksActivity) runs, so both fields are set before
   * the activity's onCreate uses them.
   */
  @Override
  public void injectMembers(EarningBanksActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(EarningBanksActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(EarningBanksActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
