// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): the user left the sign-in without finishing it.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
    AuthCancellation() {
    }
}
