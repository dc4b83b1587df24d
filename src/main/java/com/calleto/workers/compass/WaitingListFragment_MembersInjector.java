/*
 * Sets the endpoints, helper and prefs fields of a WaitingListFragment from three providers.
 * injectMembers sets all three at once, and the static inject methods set one field each. The
 * providers are kept for the injector's lifetime and asked again on every injection, so whether
 * two fragments share an instance depends on the providers passed in.
 */
package com.calleto.workers.compass;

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

  public WaitingListFragment_MembersInjector(
      Provider<Endpoints> endpointsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.helperProvider = helperProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public void injectMembers(WaitingListFragment instance) {
    // A null fragment fails here, before any provider is asked, so no dependency is built for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in the order endpoints, helper, prefs; if one provider throws, the fields
    // set before it keep their new values.
    instance.endpoints = endpointsProvider.get();
    instance.helper = helperProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static MembersInjector<WaitingListFragment> create(
      Provider<Endpoints> endpointsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider) {
    return new WaitingListFragment_MembersInjector(endpointsProvider, helperProvider, prefsProvider);
  }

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
