// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): the answer to an asynchronous call.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
