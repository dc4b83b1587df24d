/*
 * Dagger members injector for MyLocationListener: injectMembers throws NullPointerException on a
 * null instance and otherwise sets prefs from the provider, while the static injectPrefs does the
 * same without the null check. The listener's constructor triggers this through the application
 * component, so prefs is set before any location update can reach it.
 */
package com.calleto.workers.compass;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyLocationListener_MembersInjector implements MembersInjector<MyLocationListener> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public MyLocationListener_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<MyLocationListener> create(Provider<SharedPrefsHelper> prefsProvider) {
    return new MyLocationListener_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(MyLocationListener instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(MyLocationListener instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
