// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): a failed sign-in step.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
