// Stand-in for Google Analytics (play-services-analytics-impl, not served): its log level.
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);
}
