/*
 * Holds one provider and reads it again on each injection. The static create method and the
 * constructor build the same injector, and injectHelper makes the same assignment for a caller
 * that already holds a provider.
 */
package com.calleto.workers.compass.settings;

import com.calleto.workers.helpers.EventsLoggingHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the package-visible helper field of an AboutCalletoActivity from its provider.
 */
public final class AboutCalletoActivity_MembersInjector
    implements MembersInjector<AboutCalletoActivity> {
  private final Provider<EventsLoggingHelper> helperProvider;

  public AboutCalletoActivity_MembersInjector(Provider<EventsLoggingHelper> helperProvider) {
    this.helperProvider = helperProvider;
  }

  public static MembersInjector<AboutCalletoActivity> create(
      Provider<EventsLoggingHelper> helperProvider) {
    return new AboutCalletoActivity_MembersInjector(helperProvider);
  }

  @Override
  public void injectMembers(AboutCalletoActivity instance) {
    // A null activity is rejected before the provider is asked; injectHelper, by contrast, would
    // run get() first and only then fail on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.helper = helperProvider.get();
  }

  public static void injectHelper(
      AboutCalletoActivity instance, Provider<EventsLoggingHelper> helperProvider) {
    instance.helper = helperProvider.get();
  }
}
