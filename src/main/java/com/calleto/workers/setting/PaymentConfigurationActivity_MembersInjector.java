/*
 * Fills the endpoints and prefs fields of PaymentConfigurationActivity from two providers held
 * since construction. injectMembers assigns endpoints first and then prefs, and it asks each
 * provider for a value on every call, so whether instances are shared depends on those providers.
 * The static injectEndpoints and injectPrefs each assign one field and, unlike injectMembers, do
 * not check the instance for null.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentConfigurationActivity_MembersInjector
        implements MembersInjector<PaymentConfigurationActivity>
{
    private final Provider<Endpoints> endpointsProvider;
    private final Provider<SharedPrefsHelper> prefsProvider;

    public PaymentConfigurationActivity_MembersInjector(
            Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
        this.endpointsProvider = endpointsProvider;
        this.prefsProvider = prefsProvider;
    }

    public static MembersInjector<PaymentConfigurationActivity> create(
            Provider<Endpoints> endpointsProvider, Provider<SharedPrefsHelper> prefsProvider) {
        return new PaymentConfigurationActivity_MembersInjector(endpointsProvider, prefsProvider);
    }

    @Override
    public void injectMembers(PaymentConfigurationActivity instance) {
        // Null is rejected here before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.endpoints = endpointsProvider.get();
        instance.prefs = prefsProvider.get();
    }

    public static void injectEndpoints(
            PaymentConfigurationActivity instance, Provider<Endpoints> endpointsProvider) {
        instance.endpoints = endpointsProvider.get();
    }

    public static void injectPrefs(
            PaymentConfigurationActivity instance, Provider<SharedPrefsHelper> prefsProvider) {
        instance.prefs = prefsProvider.get();
    }
}
