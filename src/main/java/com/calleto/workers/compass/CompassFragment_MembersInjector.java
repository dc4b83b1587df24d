/*
 * Fills the compass fragment's four injected fields from providers handed in at construction.
 * injectMembers pulls one value from each provider in turn, and each static inject method sets a
 * single field from a provider it is given. Whether repeated calls share one instance depends on
 * the provider.
 */
package com.calleto.workers.compass;

import android.location.LocationManager;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompassFragment_MembersInjector implements MembersInjector<CompassFragment> {
  /**
   * Supplies the fragment's heatmap field, which holds an Endpoints instance.
   */
  private final Provider<Endpoints> heatmapProvider;

  private final Provider<EventsLoggingHelper> helperProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public CompassFragment_MembersInjector(
      Provider<Endpoints> heatmapProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.heatmapProvider = heatmapProvider;
    this.helperProvider = helperProvider;
    this.prefsProvider = prefsProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  /**
   * Equivalent to calling the constructor; the arguments must be in the same order as the four
   * provider fields.
   */
  public static MembersInjector<CompassFragment> create(
      Provider<Endpoints> heatmapProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new CompassFragment_MembersInjector(
        heatmapProvider, helperProvider, prefsProvider, locationManagerProvider);
  }

  @Override
  public void injectMembers(CompassFragment instance) {
    // A null target fails at once with a message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.heatmap = heatmapProvider.get();
    instance.helper = helperProvider.get();
    instance.prefs = prefsProvider.get();
    instance.locationManager = locationManagerProvider.get();
  }

  /**
   * Sets only the heatmap field and leaves the others as they are; the three methods below do the
   * same for their own fields.
   */
  public static void injectHeatmap(
      CompassFragment instance, Provider<Endpoints> heatmapProvider) {
    instance.heatmap = heatmapProvider.get();
  }

  public static void injectHelper(
      CompassFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectPrefs(
      CompassFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectLocationManager(
      CompassFragment instance, Provider<LocationManager> locationManagerProvider) {
    instance.locationManager = locationManagerProvider.get();
  }
}
