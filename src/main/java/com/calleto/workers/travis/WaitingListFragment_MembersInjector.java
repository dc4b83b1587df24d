/*
 * Assigns WaitingListFragment's three injected fields from their providers, either all together in
 * injectMembers or one at a time through the static methods. It writes the package-private fields
 * directly, which works only because it shares the fragment's package.
 */
package com.calleto.workers.travis;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WaitingListFragment_MembersInjector 
    implements MembersInjector<WaitingListFragment> {
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<EventsLoggingHelper> helperProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;

  /**
   * Providers are kept and only queried when a fragment is injected, so one injector can serve
   * many instances.
   */
  public WaitingListFragment_MembersInjector(
      Provider<Endpoints> endpointsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.helperProvider = helperProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<WaitingListFragment> create(
      Provider<Endpoints> endpointsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider) {
    return new WaitingListFragment_MembersInjector(
        endpointsProvider, helperProvider, prefsProvider);
  }

  @Override
  public void injectMembers(WaitingListFragment instance) {
    // Rejects a null target before touching any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.helper = helperProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Each static setter calls its provider's get() once and overwrites the field.
   */
  public static void injectEndpoints(
      WaitingListFragment instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectHelper(
      WaitingListFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectPrefs(
      WaitingListFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
