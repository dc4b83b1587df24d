// Stand-in for Crashlytics (com.crashlytics.sdk.android, not served): keeps the keys set for the
// crash report and writes caught exceptions, with them, to the log instead of the crash servers.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;
    private final Map<String, String> keys = new LinkedHashMap<>();

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void setString(String key, String value) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            synchronized (kit.keys) {
                kit.keys.put(key, value);
            }
        }
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null && !kit.core.isDisabled()) {
            synchronized (kit.keys) {
                Log.w(TAG, "non-fatal, keys " + kit.keys, throwable);
            }
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
