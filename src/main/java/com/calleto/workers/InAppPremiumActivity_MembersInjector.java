/*
 * Sets the prefs field of an InAppPremiumActivity from a Provider, either through injectMembers on
 * an instance or through the static injectPrefs.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InAppPremiumActivity_MembersInjector implements MembersInjector<InAppPremiumActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public InAppPremiumActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<InAppPremiumActivity> create(
      Provider<SharedPrefsHelper> prefsProvider) {
    return new InAppPremiumActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(InAppPremiumActivity instance) {
    // A null activity fails at once with a descriptive NullPointerException; injectPrefs has no
    // such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get on each injection, so each activity receives whatever instance the provider hands
    // out at that moment.
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(InAppPremiumActivity instance,
      Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
