// Stand-in for the legacy Kochava tracker (no Maven artifact): the app's install-attribution
// settings and the identities linked to it; nothing is sent to the attribution servers.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Feature {

    private final Map<String, Object> settings;
    private final Map<String, String> identities = new HashMap<>();

    /**
     * The context is ignored and the settings are only copied.
     */
    public Feature(Context context, HashMap<String, Object> settings) {
        this.settings = new HashMap<>(settings);
    }

    public synchronized void linkIdentity(Map<String, String> identity) {
        identities.putAll(identity);
    }
}
