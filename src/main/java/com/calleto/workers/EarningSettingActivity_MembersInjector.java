/*
 * Sets the prefs field of an EarningSettingActivity from a Dagger provider. create wraps the
 * provider, and injectMembers rejects a null activity before filling the field. injectPrefs sets
 * the same field on one instance without that explicit check. Each call takes a value from the
 * provider's get.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EarningSettingActivity_MembersInjector
    implements MembersInjector<EarningSettingActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public EarningSettingActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<EarningSettingActivity> create(
      Provider<SharedPrefsHelper> prefsProvider) {
    return new EarningSettingActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(EarningSettingActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(
      EarningSettingActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
