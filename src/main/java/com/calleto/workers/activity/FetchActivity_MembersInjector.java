/*
 * Dagger members injector that sets FetchActivity's package-visible prefs field from a
 * SharedPrefsHelper provider. injectMembers rejects a null instance with a NullPointerException,
 * while the static injectPrefs does not check for null. Each call takes a value from
 * provider.get(), and the provider's scope decides whether that value is shared.
 */
package com.calleto.workers.activity;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FetchActivity_MembersInjector implements MembersInjector<FetchActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public FetchActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<FetchActivity> create(Provider<SharedPrefsHelper> prefsProvider) {
    return new FetchActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(FetchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(FetchActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
