// Stand-in for the Intercom SDK (5.x not served; 9.x is AndroidX with another API): the client the
// app registers its user with. There is no messenger service here, so no conversation ever
// arrives and the messenger screens are not shown.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";
    private static Intercom client;

    private final String apiKey;
    private final String appId;
    private Registration user;
    private int unreadConversationCount;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        user = registration;
    }

    public synchronized int getUnreadConversationCount() {
        return unreadConversationCount;
    }

    public void displayConversationsList() {
        Log.d(TAG, "conversations list asked for by " + describeUser());
    }

    public void displayMessageComposer() {
        Log.d(TAG, "message composer asked for by " + describeUser());
    }

    public synchronized void logout() {
        user = null;
        unreadConversationCount = 0;
    }

    private synchronized String describeUser() {
        return user == null ? "no registered user" : "user " + user.getUserId();
    }
}
