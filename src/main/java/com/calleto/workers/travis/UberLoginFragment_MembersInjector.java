/*
 * Assigns the five injected dependencies of UberLoginFragment from their providers. injectMembers
 * fills every field at once, and each static method sets a single field. Both Endpoints providers
 * have the same type, so only their position in the constructor separates the base endpoints from
 * the heatmap endpoints. The direct field writes work because the fragment's fields are
 * package-private and this class is in the same package.
 */
package com.calleto.workers.travis;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;
import com.uber.sdk.rides.client.SessionConfiguration;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UberLoginFragment_MembersInjector
    implements MembersInjector<UberLoginFragment> {
  private final Provider<Endpoints> endpointsProvider;
  private final Provider<Endpoints> heatmapProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;
  private final Provider<EventsLoggingHelper> helperProvider;
  private final Provider<SessionConfiguration> configProvider;

  /**
   * Argument order matters, since the two Endpoints providers cannot be told apart by type.
   */
  public UberLoginFragment_MembersInjector(
      Provider<Endpoints> endpointsProvider,
      Provider<Endpoints> heatmapProvider,
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SessionConfiguration> configProvider) {
    this.endpointsProvider = endpointsProvider;
    this.heatmapProvider = heatmapProvider;
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<UberLoginFragment> create(
      Provider<Endpoints> endpointsProvider,
      Provider<Endpoints> heatmapProvider,
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SessionConfiguration> configProvider) {
    return new UberLoginFragment_MembersInjector(
        endpointsProvider, heatmapProvider, prefsProvider, helperProvider, configProvider);
  }

  @Override
  public void injectMembers(UberLoginFragment instance) {
    // A null instance is rejected with an explicit message before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() runs at injection time; whether it returns a shared or a new object depends on
    // the provider.
    instance.endpoints = endpointsProvider.get();
    instance.heatmap = heatmapProvider.get();
    instance.prefs = prefsProvider.get();
    instance.helper = helperProvider.get();
    instance.config = configProvider.get();
  }

  /**
   * Each single-field setter takes a provider rather than a value and calls get() once,
   * overwriting whatever the field held.
   */
  public static void injectEndpoints(
      UberLoginFragment instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectHeatmap(
      UberLoginFragment instance, Provider<Endpoints> heatmapProvider) {
    instance.heatmap = heatmapProvider.get();
  }

  public static void injectPrefs(
      UberLoginFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectHelper(
      UberLoginFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectConfig(
      UberLoginFragment instance, Provider<SessionConfiguration> configProvider) {
    instance.config = configProvider.get();
  }
}
