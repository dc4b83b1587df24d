/*
 * Sets the prefs field of FuelExpenseActivity from a Provider of SharedPrefsHelper. The
 * constructor and create only store the provider, and each injection calls get() again.
 */
package com.calleto.workers.setting;

import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FuelExpenseActivity_MembersInjector
        implements MembersInjector<FuelExpenseActivity>
{
    private final Provider<SharedPrefsHelper> prefsProvider;

    public FuelExpenseActivity_MembersInjector(Provider<SharedPrefsHelper> prefsProvider)
    {
        this.prefsProvider = prefsProvider;
    }

    public static MembersInjector<FuelExpenseActivity> create(
            Provider<SharedPrefsHelper> prefsProvider)
    {
        return new FuelExpenseActivity_MembersInjector(prefsProvider);
    }

    @Override
    public void injectMembers(FuelExpenseActivity instance)
    {
        // A null target is rejected before the provider is called.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = prefsProvider.get();
    }

    /**
     * Static variant that assigns the field without the null check.
     */
    public static void injectPrefs(
            FuelExpenseActivity instance, Provider<SharedPrefsHelper> prefsProvider)
    {
        instance.prefs = prefsProvider.get();
    }
}
