/*
 * Dagger module that builds the ride SDK's SessionConfiguration from a client id, a client secret,
 * REDIRECT_URI and the requested scopes.
 */
package com.calleto.workers.dagger;

import com.uber.sdk.core.auth.Scope;
import com.uber.sdk.rides.client.SessionConfiguration;

import java.util.Arrays;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UberModule {
  // The redirect the settings screen's WebView watches for (EarnUberLoginActivity).
  static final String REDIRECT_URI = "https://www.drivers-app.example/m/service/uber/redirect/";

  @Provides
  @Singleton
  SessionConfiguration provideSessionConfiguration() {
    return new SessionConfiguration.Builder()
        .setClientId("YOUR_UBER_CLIENT_ID")
        // OAuth2Credentials (EarnUberLoginActivity) refuses a configuration without a secret
        .setClientSecret("YOUR_UBER_CLIENT_SECRET")
        .setRedirectUri(REDIRECT_URI)
        .setScopes(Arrays.asList(Scope.PROFILE, Scope.HISTORY))
        .build();
  }
}
