/*
 * Fills MainActivity's endpoints and prefs fields from two providers, calling each provider's get
 * once per injection.
 */
package com.calleto.workers;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public MainActivity_MembersInjector(Provider<Endpoints> endpointsProvider,
      Provider<SharedPrefsHelper> prefsProvider) {  
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<Endpoints> endpointsProvider,
      Provider<SharedPrefsHelper> prefsProvider) {  
    return new MainActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {  
    // A null target fails at once with a NullPointerException, before either provider is asked for
    // a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Sets only the endpoints field and leaves prefs untouched; injectPrefs below is the matching
   * single-field setter for prefs.
   */
  public static void injectEndpoints(MainActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  /**
   * Uses the provider passed in on this call, not the one stored in the injector.
   */
  public static void injectPrefs(MainActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
