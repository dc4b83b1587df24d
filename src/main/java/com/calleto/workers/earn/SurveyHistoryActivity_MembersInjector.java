/*
 * Dagger members injector for SurveyHistoryActivity. It fills the activity's @Inject fields prefs
 * and endpoints from the two providers it is built with.
 */
package com.calleto.workers.earn;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SurveyHistoryActivity_MembersInjector
    implements MembersInjector<SurveyHistoryActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<Endpoints> endpointsProvider;

  public SurveyHistoryActivity_MembersInjector(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    this.prefsProvider = prefsProvider;
    this.endpointsProvider = endpointsProvider;
  }

  public static MembersInjector<SurveyHistoryActivity> create(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    return new SurveyHistoryActivity_MembersInjector(prefsProvider, endpointsProvider);
  }

  @Override
  public void injectMembers(SurveyHistoryActivity instance) {
    // A null target fails at once with a NullPointerException, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether the same objects come back depends on how
    // they are scoped.
    instance.prefs = prefsProvider.get();
    instance.endpoints = endpointsProvider.get();
  }

  /**
   * Static helpers set a single field from its provider, without the null check that injectMembers
   * makes.
   */
  public static void injectPrefs(
      SurveyHistoryActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      SurveyHistoryActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }
}
