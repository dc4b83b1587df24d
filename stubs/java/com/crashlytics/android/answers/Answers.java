// Stand-in for Crashlytics Answers (not served): usage events, written to the log instead of the
// analytics servers.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    public Answers() {
    }

    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, event.toString());
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        Log.d(TAG, event.toString());
    }
}
