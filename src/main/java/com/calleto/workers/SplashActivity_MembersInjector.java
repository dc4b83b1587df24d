/*
 * Fills SplashActivity's endpoints and prefs fields from two Providers, implementing Dagger's
 * MembersInjector. injectMembers sets both fields and rejects a null instance, while each static
 * inject method sets one field. create is a factory with the same arguments as the constructor.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector
    implements MembersInjector<SplashActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public SplashActivity_MembersInjector(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new SplashActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The null check comes first, so neither provider is asked for an instance when the target is
    // null.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called once per injection, so the fields receive whatever instance
    // the provider supplies at that moment.
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      SplashActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      SplashActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
