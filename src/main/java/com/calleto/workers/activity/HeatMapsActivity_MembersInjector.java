package com.calleto.workers.activity;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HeatMapsActivity_MembersInjector implements MembersInjector<HeatMapsActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public HeatMapsActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<HeatMapsActivity> create(Provider<SharedPrefsHelper> prefsProvider) {
    return new HeatMapsActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(HeatMapsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(HeatMapsActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
