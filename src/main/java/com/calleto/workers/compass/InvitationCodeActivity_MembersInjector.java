/*
 * Fills the invitation screen's preferences, event helper and endpoints fields from three
 * providers. injectMembers sets all three in that order on each call, while each static method
 * sets one field alone.
 */
package com.calleto.workers.compass;

import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InvitationCodeActivity_MembersInjector
    implements MembersInjector<InvitationCodeActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<EventsLoggingHelper> helperProvider;

  /**
   * Whatever Endpoints provider is passed here fills the field the activity marks with the base
   * name; this class does not check the qualifier.
   */
  private final Provider<Endpoints> endpointsProvider;

  public InvitationCodeActivity_MembersInjector(
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<Endpoints> endpointsProvider) {
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
    this.endpointsProvider = endpointsProvider;
  }

  public static MembersInjector<InvitationCodeActivity> create(
      Provider<SharedPrefsHelper> prefsProvider,
      Provider<EventsLoggingHelper> helperProvider,
      Provider<Endpoints> endpointsProvider) {
    return new InvitationCodeActivity_MembersInjector(
        prefsProvider, helperProvider, endpointsProvider);
  }

  @Override
  public void injectMembers(InvitationCodeActivity instance) {
    // A null target fails before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.helper = helperProvider.get();
    instance.endpoints = endpointsProvider.get();
  }

  /**
   * Each single-field setter reads its provider once and overwrites any earlier value.
   */
  public static void injectPrefs(
      InvitationCodeActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectHelper(
      InvitationCodeActivity instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }

  public static void injectEndpoints(
      InvitationCodeActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }
}
