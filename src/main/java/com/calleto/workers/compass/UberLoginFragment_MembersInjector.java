/*
 * Dagger members injector for UberLoginFragment: injectMembers rejects a null instance and then
 * sets all five injected fields from their providers, while each static inject method sets one
 * field without the null check. Every field gets its own get() call, so whether instances are
 * shared with other screens depends on each binding's scope.
 */
package com.calleto.workers.compass;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;
import com.uber.sdk.rides.client.SessionConfiguration;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UberLoginFragment_MembersInjector implements MembersInjector<UberLoginFragment> {
  /**
   * endpointsProvider and heatmapProvider have the same type, so only their order in the
   * constructor and in create keeps the base and heatmap bindings apart; swapped arguments would
   * still compile.
   */
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<Endpoints> heatmapProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<EventsLoggingHelper> helperProvider;

  private final Provider<SessionConfiguration> configProvider;

  public UberLoginFragment_MembersInjector(Provider<Endpoints> endpointsProvider, Provider<Endpoints> heatmapProvider, Provider<SharedPrefsHelper> prefsProvider, Provider<EventsLoggingHelper> helperProvider, Provider<SessionConfiguration> configProvider) {
    this.endpointsProvider = endpointsProvider;
    this.heatmapProvider = heatmapProvider;
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<UberLoginFragment> create(Provider<Endpoints> endpointsProvider, Provider<Endpoints> heatmapProvider, Provider<SharedPrefsHelper> prefsProvider, Provider<EventsLoggingHelper> helperProvider, Provider<SessionConfiguration> configProvider) {
    return new UberLoginFragment_MembersInjector(endpointsProvider, heatmapProvider, prefsProvider, helperProvider, configProvider);
  }

  @Override
  public void injectMembers(UberLoginFragment instance) {
    // Null is rejected up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.endpoints = endpointsProvider.get();
    instance.heatmap = heatmapProvider.get();
    instance.prefs = prefsProvider.get();
    instance.helper = helperProvider.get();
    // The fragment builds its OAuth2Credentials from config later in onCreate, right after
    // injection, so this field must be set by then.
    instance.config = configProvider.get();
  }

  public static void injectEndpoints(UberLoginFragment instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectHeatmap(UberLoginFragment instance, Provider<Endpoints> heatmapProvider) {
    instance.heatmap = heatmapProvider.get();
  }

  public static void injectPrefs(UberLoginFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectHelper(UberLoginFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectConfig(UberLoginFragment instance, Provider<SessionConfiguration> configProvider) {
    instance.config = configProvider.get();
  }
}
