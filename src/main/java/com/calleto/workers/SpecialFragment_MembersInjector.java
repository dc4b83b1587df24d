/*
 * Dagger members injector that sets SpecialFragment's prefs and endpoints fields from two
 * providers. It does this through injectMembers, or one field at a time through the static
 * helpers, and each provider's get is called at injection time.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpecialFragment_MembersInjector implements MembersInjector<SpecialFragment> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<Endpoints> endpointsProvider;

  public SpecialFragment_MembersInjector(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    this.prefsProvider = prefsProvider;
    this.endpointsProvider = endpointsProvider;
  }

  public static MembersInjector<SpecialFragment> create(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    return new SpecialFragment_MembersInjector(prefsProvider, endpointsProvider);
  }

  @Override
  public void injectMembers(SpecialFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.endpoints = endpointsProvider.get();
  }

  /**
   * Sets just the prefs field, taking a fresh value from the given provider.
   */
  public static void injectPrefs(
      SpecialFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      SpecialFragment instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }
}
