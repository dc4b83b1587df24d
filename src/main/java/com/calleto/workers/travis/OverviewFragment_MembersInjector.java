/*
 * Dagger members injector for OverviewFragment that copies one Provider's value into each of its
 * two @Inject fields. create is a static factory for the constructor. injectMembers sets both
 * fields after a null check, and the static inject methods each set one field.
 */
package com.calleto.workers.travis;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverviewFragment_MembersInjector implements MembersInjector<OverviewFragment> {
  private final Provider<SharedPrefsHelper> prefsProvider;
  private final Provider<EventsLoggingHelper> helperProvider;

  public OverviewFragment_MembersInjector(Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider) {  
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
  }

  public static MembersInjector<OverviewFragment> create(Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider) {  return new OverviewFragment_MembersInjector(prefsProvider, helperProvider);
  }

  @Override
  public void injectMembers(OverviewFragment instance) {  
    // Throws before any provider is queried, rather than failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.helper = helperProvider.get();
  }

  /**
   * No null check here, so a null instance fails on the field write itself.
   */
  public static void injectPrefs(OverviewFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectHelper(OverviewFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }
}
