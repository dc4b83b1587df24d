// Stand-in for Google Analytics (play-services-analytics-impl, not served): makes trackers. Hits
// go to the log instead of the analytics servers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod = 1800;
    private int logLevel;
    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }
    };

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Stored only: hits are logged at once, whereas Google Analytics batches them and sends them
     * every this many seconds.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
