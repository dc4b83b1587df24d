/*
 * Sets the get-started fragment's font, event helper and preferences fields from three providers.
 * injectMembers reads each provider once per call, in field order, and each static method sets one
 * field on its own from a provider it is given.
 */
package com.calleto.workers.compass;

import android.graphics.Typeface;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetStartedFragment_MembersInjector
    implements MembersInjector<GetStartedFragment> {
  private final Provider<Typeface> luminariFontProvider;

  private final Provider<EventsLoggingHelper> helperProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public GetStartedFragment_MembersInjector(
      Provider<Typeface> luminariFontProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider) {
    this.luminariFontProvider = luminariFontProvider;
    this.helperProvider = helperProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Same as the constructor; providers are kept by reference and not read until injection.
   */
  public static MembersInjector<GetStartedFragment> create(
      Provider<Typeface> luminariFontProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<SharedPrefsHelper> prefsProvider) {
    return new GetStartedFragment_MembersInjector(
        luminariFontProvider, helperProvider, prefsProvider);
  }

  @Override
  public void injectMembers(GetStartedFragment instance) {
    // Rejects a null target up front, so no provider is read for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.luminariFont = luminariFontProvider.get();
    instance.helper = helperProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Replaces only the font field; a later call overwrites the earlier value.
   */
  public static void injectLuminariFont(
      GetStartedFragment instance, Provider<Typeface> luminariFontProvider) {
    instance.luminariFont = luminariFontProvider.get();
  }

  public static void injectHelper(
      GetStartedFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectPrefs(
      GetStartedFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
