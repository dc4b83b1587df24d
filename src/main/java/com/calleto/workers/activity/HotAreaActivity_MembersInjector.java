package com.calleto.workers.activity;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HotAreaActivity_MembersInjector implements MembersInjector<HotAreaActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public HotAreaActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<HotAreaActivity> create(Provider<SharedPrefsHelper> prefsProvider) {
    return new HotAreaActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(HotAreaActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(HotAreaActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
