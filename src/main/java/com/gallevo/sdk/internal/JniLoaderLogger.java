/*
 * Routes native-library loading messages from ReLinker to SdkLogger debug output under the
 * JniLoader tag; the loader argument is ignored.
 */
package com.gallevo.sdk.internal;

import com.getkeepsafe.relinker.ReLinker;

public class JniLoaderLogger implements ReLinker.Logger {
    public JniLoaderLogger(JniLoader loader) {}

    @Override
    public void log(String message) {
        SdkLogger.logDebug("JniLoader", "log", message, new Object[0]);
    }
}
