/*
 * Dagger members injector that fills the activity's endpoints and prefs fields from the two
 * providers it holds. create builds one, and injectMembers sets both fields, taking a value from
 * each provider on every call, while the static helpers each set a single field.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MileageTrackingSettingActivity_MembersInjector
    implements MembersInjector<MileageTrackingSettingActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public MileageTrackingSettingActivity_MembersInjector(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<MileageTrackingSettingActivity> create(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new MileageTrackingSettingActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(MileageTrackingSettingActivity instance) {
    // A null instance fails at once with a message instead of failing on a later field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Each static helper sets one field without the null check that injectMembers performs.
   */
  public static void injectEndpoints(
      MileageTrackingSettingActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      MileageTrackingSettingActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
