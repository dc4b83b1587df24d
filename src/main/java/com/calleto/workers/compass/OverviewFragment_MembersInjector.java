/*
 * Dagger members injector for OverviewFragment: injectMembers rejects a null instance and then
 * sets prefs and helper from their providers, while injectPrefs and injectHelper each set one
 * field without that check. The fragment's onCreate injects through the application component
 * before calling helper.trackScreen, so both fields must be filled by then.
 */
package com.calleto.workers.compass;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverviewFragment_MembersInjector implements MembersInjector<OverviewFragment> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<EventsLoggingHelper> helperProvider;

  /**
   * Providers arrive prefs first, then helper, the same order create takes them in.
   */
  public OverviewFragment_MembersInjector(Provider<SharedPrefsHelper> prefsProvider, Provider<EventsLoggingHelper> helperProvider) {
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
  }

  public static MembersInjector<OverviewFragment> create(Provider<SharedPrefsHelper> prefsProvider, Provider<EventsLoggingHelper> helperProvider) {
    return new OverviewFragment_MembersInjector(prefsProvider, helperProvider);
  }

  @Override
  public void injectMembers(OverviewFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.helper = helperProvider.get();
  }

  public static void injectPrefs(OverviewFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectHelper(OverviewFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }
}
