/*
 * Fills the three injected fields of AccessCodeActivity, the endpoints client, the preferences
 * helper and the events helper, from Dagger Providers. injectMembers sets all three at once, while
 * each static inject method sets a single field from a given provider. The fields are
 * package-private, which lets this class, in the same package, assign them directly.
 */
package com.calleto.workers.compass;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccessCodeActivity_MembersInjector implements MembersInjector<AccessCodeActivity> {
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;
  private final Provider<EventsLoggingHelper> helperProvider;

  public AccessCodeActivity_MembersInjector(
      Provider<Endpoints> endpointsProvider,
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
  }

  public static MembersInjector<AccessCodeActivity> create(
      Provider<Endpoints> endpointsProvider,
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider) {
    return new AccessCodeActivity_MembersInjector(endpointsProvider, prefsProvider, helperProvider);
  }

  @Override
  public void injectMembers(AccessCodeActivity instance) {
    // A null activity fails at once with a clear message instead of at the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether the same instance is shared depends on how
    // that provider is scoped.
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
    instance.helper = helperProvider.get();
  }

  public static void injectEndpoints(AccessCodeActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(AccessCodeActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectHelper(AccessCodeActivity instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }
}
