/*
 * Fills the endpoints and prefs fields of an EarningDetailFragment from two Dagger providers.
 * create builds the injector, and injectMembers then writes both fields on a given fragment,
 * endpoints first. The static injectEndpoints and injectPrefs each write one field alone. Each
 * write calls the provider's get, so a fresh or shared instance comes down to the provider's
 * binding.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EarningDetailFragment_MembersInjector
    implements MembersInjector<EarningDetailFragment> {
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;

  public EarningDetailFragment_MembersInjector(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<EarningDetailFragment> create(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new EarningDetailFragment_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(EarningDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Endpoints are fetched before prefs, matching the constructor's order. If the first provider
    // throws, prefs is left unset.
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      EarningDetailFragment instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      EarningDetailFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
