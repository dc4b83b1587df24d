/*
 * Fills the two @Inject fields of ReferralHistoryActivity, prefs and endpoints, from Dagger
 * providers. create wraps the providers in an injector. injectMembers sets both fields at once,
 * and each static inject method sets one. Each field receives the value its provider returns at
 * the moment of injection.
 */
package com.calleto.workers.earn;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReferralHistoryActivity_MembersInjector
    implements MembersInjector<ReferralHistoryActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<Endpoints> endpointsProvider;

  public ReferralHistoryActivity_MembersInjector(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    this.prefsProvider = prefsProvider;
    this.endpointsProvider = endpointsProvider;
  }

  public static MembersInjector<ReferralHistoryActivity> create(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    return new ReferralHistoryActivity_MembersInjector(prefsProvider, endpointsProvider);
  }

  @Override
  public void injectMembers(ReferralHistoryActivity instance) {
    // A null target fails at once with a NullPointerException that names the cause.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field writes work because the activity's injected fields are not private and both
    // classes share a package.
    instance.prefs = prefsProvider.get();
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      ReferralHistoryActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      ReferralHistoryActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }
}
