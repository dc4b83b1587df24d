// Stand-in for mediavrog integrated-rating-request (net.mediavrog:integrated-rating-request, not
// served): a value read from shared preferences each time a rule is evaluated.
package net.mediavrog.irr;

import android.content.SharedPreferences;

import net.mediavrog.ruli.Value;

public abstract class PreferenceValue<T> implements Value<T> {

    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    protected final PreferenceProvider provider;
    protected final String key;

    private PreferenceValue(PreferenceProvider provider, String key) {
        this.provider = provider;
        this.key = key;
    }

    /** A boolean, false when unset. */
    public static Value<Boolean> b(PreferenceProvider provider, String key) {
        return new PreferenceValue<Boolean>(provider, key) {
            @Override
            public Boolean get() {
                return this.provider.getPreferences().getBoolean(this.key, false);
            }
        };
    }

    /** An int, 0 when unset. */
    public static Value<Integer> i(PreferenceProvider provider, String key) {
        return new PreferenceValue<Integer>(provider, key) {
            @Override
            public Integer get() {
                return this.provider.getPreferences().getInt(this.key, 0);
            }
        };
    }

    /** A string, empty when unset. */
    public static Value<String> s(PreferenceProvider provider, String key) {
        return new PreferenceValue<String>(provider, key) {
            @Override
            public String get() {
                return this.provider.getPreferences().getString(this.key, "");
            }
        };
    }
}
