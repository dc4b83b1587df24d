/*
 * Assigns MileageFragment's prefs field from a single provider, either through injectMembers or
 * through the static injectPrefs.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MileageFragment_MembersInjector implements MembersInjector<MileageFragment> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public MileageFragment_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {  
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<MileageFragment> create(Provider<SharedPrefsHelper> prefsProvider) {  
    return new MileageFragment_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(MileageFragment instance) {  
    // Rejects a null fragment with a NullPointerException before the provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  /**
   * Static form that takes the provider on each call rather than using the one stored in this
   * injector.
   */
  public static void injectPrefs(MileageFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
