/*
 * Fills the prefs and endpoints fields of an EarnFragment from two Dagger providers. A caller gets
 * an injector from create and then calls injectMembers on each fragment. The static injectPrefs
 * and injectEndpoints each set a single field. Every write calls the provider's get, so whether
 * fragments share one helper or endpoints object depends on how the provider is bound.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EarnFragment_MembersInjector
    implements MembersInjector<EarnFragment> {
  private final Provider<SharedPrefsHelper> prefsProvider;
  private final Provider<Endpoints> endpointsProvider;

  public EarnFragment_MembersInjector(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    this.prefsProvider = prefsProvider;
    this.endpointsProvider = endpointsProvider;
  }

  public static MembersInjector<EarnFragment> create(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    return new EarnFragment_MembersInjector(prefsProvider, endpointsProvider);
  }

  @Override
  public void injectMembers(EarnFragment instance) {
    // A null fragment is rejected up front with an explicit message, rather than failing on the
    // first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(EarnFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(EarnFragment instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }
}
