/*
 * Fills the endpoints and prefs fields of an AdsDetailActivity from two providers, calling get on
 * each provider at every injection. injectMembers sets both fields and rejects a null activity,
 * while the static helpers set one field each.
 */
package com.calleto.workers.earn;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdsDetailActivity_MembersInjector implements MembersInjector<AdsDetailActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public AdsDetailActivity_MembersInjector(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Factory used in place of the constructor; it stores the providers without calling them.
   */
  public static MembersInjector<AdsDetailActivity> create(Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new AdsDetailActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(AdsDetailActivity instance) {
    // A null activity fails here with a message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(AdsDetailActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(AdsDetailActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
