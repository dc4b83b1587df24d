/*
 * Dagger members injector for TravisActivity. It fills the package-visible prefs field from a
 * Provider, calling get() on every injection, and rejects a null activity with a
 * NullPointerException.
 */
package com.calleto.workers.travis;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TravisActivity_MembersInjector implements MembersInjector<TravisActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public TravisActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<TravisActivity> create(Provider<SharedPrefsHelper> prefsProvider) {
    return new TravisActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(TravisActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  /**
   * Static form that needs no injector instance; unlike injectMembers it has no explicit null
   * check on the activity.
   */
  public static void injectPrefs(TravisActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
