/*
 * Dagger members injector that sets SharePoiActivity.prefs from a provider, either through an
 * instance made by create and its injectMembers, or through the static injectPrefs.
 */
package com.calleto.workers.activity;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharePoiActivity_MembersInjector
    implements MembersInjector<SharePoiActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  public SharePoiActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SharePoiActivity> create(
      Provider<SharedPrefsHelper> prefsProvider) {
    return new SharePoiActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(SharePoiActivity instance) {
    // Only injectMembers checks for null; injectPrefs fails on the field write instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(SharePoiActivity instance,
      Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
