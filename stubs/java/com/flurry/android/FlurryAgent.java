// Stand-in for Flurry analytics (served 12.x lacks init(Context, String), setLocation,
// setLogEnabled, setCaptureUncaughtExceptions and onPageView): events go to the log, if logging
// is on, instead of the analytics servers.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = true;
    private static boolean captureUncaughtExceptions = true;
    private static String apiKey;
    private static String userId;
    private static float latitude;
    private static float longitude;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Stored only: uncaught exceptions are never caught or reported here, whereas Flurry reports
     * them when this is on.
     */
    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setLocation(float lat, float lon) {
        latitude = lat;
        longitude = lon;
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId) {
        log("event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("event " + eventId + " " + parameters);
    }

    private static synchronized void log(String what) {
        if (logEnabled) {
            Log.d(TAG, what + " (user " + userId + ")");
        }
    }
}
