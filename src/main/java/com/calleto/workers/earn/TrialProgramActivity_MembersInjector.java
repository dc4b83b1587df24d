/*
 * Dagger members injector for TrialProgramActivity. It fills the activity's @Inject fields
 * endpoints and prefs from the two providers it is built with.
 */
package com.calleto.workers.earn;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrialProgramActivity_MembersInjector
    implements MembersInjector<TrialProgramActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public TrialProgramActivity_MembersInjector(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<TrialProgramActivity> create(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new TrialProgramActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(TrialProgramActivity instance) {
    // A null target fails at once with a NullPointerException, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether the same objects come back depends on how
    // they are scoped.
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Static helpers set a single field from its provider, without the null check that injectMembers
   * makes.
   */
  public static void injectEndpoints(
      TrialProgramActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      TrialProgramActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
