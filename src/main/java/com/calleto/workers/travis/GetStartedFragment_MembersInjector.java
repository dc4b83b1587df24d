/*
 * Dagger members injector for GetStartedFragment that holds one Provider per @Inject field and
 * copies each provided value into the fragment's field. create is a static factory for the
 * constructor. injectMembers fills all three fields at once. Each static inject method sets a
 * single field.
 */
package com.calleto.workers.travis;

import android.graphics.Typeface;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetStartedFragment_MembersInjector implements MembersInjector<GetStartedFragment> {
  private final Provider<Typeface> luminariFontProvider;
  private final Provider<EventsLoggingHelper> helperProvider;
  private final Provider<SharedPrefsHelper> prefsProvider;

  public GetStartedFragment_MembersInjector(Provider<Typeface> luminariFontProvider,
      Provider<EventsLoggingHelper> helperProvider, Provider<SharedPrefsHelper> prefsProvider) {  
    this.luminariFontProvider = luminariFontProvider;
    this.helperProvider = helperProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<GetStartedFragment> create(Provider<Typeface> luminariFontProvider,
      Provider<EventsLoggingHelper> helperProvider, Provider<SharedPrefsHelper> prefsProvider) {  return new GetStartedFragment_MembersInjector(luminariFontProvider, helperProvider, prefsProvider);
  }

  @Override
  public void injectMembers(GetStartedFragment instance) {  
    // Fails fast with a message before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection; whether the same instance comes back depends on how each
    // provider is bound.
    instance.luminariFont = luminariFontProvider.get();
    instance.helper = helperProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * These single-field setters have no null check, so a null instance fails on the field write.
   */
  public static void injectLuminariFont(GetStartedFragment instance, Provider<Typeface> luminariFontProvider) {
    instance.luminariFont = luminariFontProvider.get();
  }

  public static void injectHelper(GetStartedFragment instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectPrefs(GetStartedFragment instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
