// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): told how a sign-in ended.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {
    public abstract void onCancel(AuthCancellation cancellation);
}
