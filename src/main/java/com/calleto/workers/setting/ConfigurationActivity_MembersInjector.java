/*
 * Assigns the two injected fields of ConfigurationActivity from Provider instances. These are
 * passed either at construction or to the static helpers. injectMembers sets both fields in one
 * call, while injectEndpoints and injectPrefs each set a single field.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigurationActivity_MembersInjector implements MembersInjector<ConfigurationActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public ConfigurationActivity_MembersInjector(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<ConfigurationActivity> create(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new ConfigurationActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(ConfigurationActivity instance) {
    // Rejects null up front with a descriptive exception instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each assignment takes a fresh get() from its provider at injection time. What the activity
    // ends up holding depends on how that provider is bound.
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      ConfigurationActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      ConfigurationActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
