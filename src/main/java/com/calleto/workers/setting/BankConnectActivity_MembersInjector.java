/*
 * Dagger members injector for BankConnectActivity: injectMembers takes one value from each
 * provider and writes it into the activity's endpoints and prefs fields, endpoints first. The
 * static inject methods each set a single field, for callers that inject fields one at a time. The
 * injector holds the providers rather than their values, so every injection asks them again.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BankConnectActivity_MembersInjector implements MembersInjector<BankConnectActivity> {
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;

  public BankConnectActivity_MembersInjector(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<BankConnectActivity> create(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new BankConnectActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(BankConnectActivity instance) {
    // A null target fails at once with a clear message rather than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(BankConnectActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(BankConnectActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
