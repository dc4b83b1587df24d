/*
 * Dagger members injector for PaymentConnectActivity: injectMembers fills both injected fields
 * from their providers and rejects a null target, while the static helpers set one field each
 * without that check.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentConnectActivity_MembersInjector implements MembersInjector<PaymentConnectActivity> {
  private final Provider<Endpoints> endpointsProvider;

  private final Provider<SharedPrefsHelper> prefsProvider;

  public PaymentConnectActivity_MembersInjector(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    this.endpointsProvider = endpointsProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<PaymentConnectActivity> create(
      Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
    return new PaymentConnectActivity_MembersInjector(endpointsProvider, prefsProvider);
  }

  @Override
  public void injectMembers(PaymentConnectActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly, which works because they are package-private and this class
    // is in the same package. Each get() asks the provider again, so the binding's scope decides
    // whether the instance is shared.
    instance.endpoints = endpointsProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectEndpoints(
      PaymentConnectActivity instance, Provider<Endpoints> endpointsProvider) {
    instance.endpoints = endpointsProvider.get();
  }

  public static void injectPrefs(
      PaymentConnectActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
