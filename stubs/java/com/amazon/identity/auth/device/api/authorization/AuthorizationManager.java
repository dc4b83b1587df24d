// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): starts and ends sign-ins. No Amazon account is on this host: a sign-in ends as
// cancelled unless a test has set the account the user signs in with (setAccount).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class AuthorizationManager {
    private static User account;
    private static User signedIn;

    private AuthorizationManager() {
    }

    /** Test hook: the account the next sign-ins answer with; null means the user cancels. */
    public static synchronized void setAccount(User user) {
        account = user;
    }

    static synchronized User signedInUser() {
        return signedIn;
    }

    /**
     * Answers at once from setAccount and never reads the request's scopes; the SDK's call starts
     * an interactive sign-in.
     */
    public static void authorize(AuthorizeRequest request) {
        final User user;
        synchronized (AuthorizationManager.class) {
            user = account;
            signedIn = user;
        }
        if (user == null) {
            request.requestContext.deliverCancel(new AuthCancellation());
        } else {
            request.requestContext.deliverSuccess(new AuthorizeResult());
        }
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        synchronized (AuthorizationManager.class) {
            signedIn = null;
        }
        listener.onSuccess(null);
    }
}
