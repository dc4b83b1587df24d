// Stand-in for Google Play services GCM (play-services-gcm, not served; registration goes through
// the Play services app): hands out one registration token per sender for this install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_registration";
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Blocking, so not on the main thread; the same senders get the same token again. */
    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String senders = String.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (GoogleCloudMessaging.class) {
            String token = prefs.getString(senders, null);
            if (token == null) {
                // A random value made on the device, not a token issued by the GCM servers, so
                // nothing can be pushed to it.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(senders, token).commit();
            }
            return token;
        }
    }
}
