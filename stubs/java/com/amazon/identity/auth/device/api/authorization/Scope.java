// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): a piece of the profile the app asks for.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
}
