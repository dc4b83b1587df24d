/*
 * Dagger members injector that sets SettingsFragment.prefs from a provider; injectMembers rejects
 * a null fragment with a NullPointerException.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector
    implements MembersInjector<SettingsFragment> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public SettingsFragment_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<SharedPrefsHelper> prefsProvider) {
    return new SettingsFragment_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  /**
   * Static variant that writes the same field without the null check, so a null instance fails on
   * the field write instead.
   */
  public static void injectPrefs(
      SettingsFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
