/*
 * Assigns the two injected fields of EarnUberDisconnectActivity from Provider instances. These are
 * passed either at construction or to the static helpers. injectMembers sets prefs and then
 * endpoints in one call, while injectPrefs and injectEndpoints each set a single field.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EarnUberDisconnectActivity_MembersInjector implements MembersInjector<EarnUberDisconnectActivity> {
  private final Provider<SharedPrefsHelper> prefsProvider;

  private final Provider<Endpoints> endpointsProvider;

  /**
   * Takes prefs before endpoints, the reverse of the other two injectors. Because the two
   * parameter types differ, a call with the arguments swapped will not compile.
   */
  public EarnUberDisconnectActivity_MembersInjector(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    this.prefsProvider = prefsProvider;
    this.endpointsProvider = endpointsProvider;
  }

  public static MembersInjector<EarnUberDisconnectActivity> create(
      Provider<SharedPrefsHelper> prefsProvider, Provider<Endpoints> endpointsProvider) {
    return new EarnUberDisconnectActivity_MembersInjector(prefsProvider, endpointsProvider);
  }

  @Override
  public void injectMembers(EarnUberDisconnectActivity instance) {
    // Rejects null up front with a descriptive exception instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each assignment takes a get() from its provider at injection time. What the activity holds
    // depends on how that provider is bound.
    instance.prefs = prefsProvider.get();
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      EarnUberDisconnectActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      EarnUberDisconnectActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }
}
