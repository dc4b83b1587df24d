// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): the signed-in Amazon account's profile.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class User {
    private final String userId;
    private final String userName;
    private final String userEmail;

    public User(String userId, String userName, String userEmail) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    /** The profile of the account signed in now; an error when nobody is. */
    public static void fetch(Context context, Listener<User, AuthError> listener) {
        // Answers synchronously from the last authorize call, with none of the network request the
        // SDK's profile fetch makes.
        User user = AuthorizationManager.signedInUser();
        if (user == null) {
            listener.onError(new AuthError("No signed-in user"));
        } else {
            listener.onSuccess(user);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
