/*
 * Carries the result of SDK authentication: the serialized SDK configuration bytes, an HTTP status
 * code, and whether the result came from the network or from locally stored preferences.
 * resolveResponse chooses between those two sources, while equals and toString compare and print
 * the payload.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoConfiguration;

import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * Encapsulates the details of a response to authentication
 */

public class GallevoAuthenticateResponse {
  public byte[] sdkConfigBytes;
  public int statusCode;
  /**
   * Set by resolveResponse after construction; the constructor leaves it false.
   */
  public boolean isNetworkResponse = false;

  public GallevoAuthenticateResponse(byte[] sdkConfigBytes, int statusCode) {
    this.sdkConfigBytes = sdkConfigBytes;
    this.statusCode = statusCode;
  }

  public static @Nullable GallevoAuthenticateResponse resolveResponse(Context context,
                                                                       SharedPreferenceStore sharedPreferenceStore,
                                                                       GallevoConfiguration gallevoConfiguration,
                                                                       String sdkKey) {
    GallevoAuthenticateResponse response = null;
    // Stored data is used only when all three hold: verbose logging is on, the stored
    // configuration matches the given one, and a successful authentication time is recorded; if
    // any one fails, the server is called.
    boolean fetchFromServer =
        !SdkUtils.isLogLevelVerbose(sharedPreferenceStore) ||
            !SdkUtils.isSameConfiguration(gallevoConfiguration,
                sharedPreferenceStore.getConfiguration()) ||
            sharedPreferenceStore.getLastAuthenticationSuccessTimestamp() == null;

    if (fetchFromServer) {
      response = SdkUtils.authenticateSdk(context, gallevoConfiguration, sdkKey);
      response.isNetworkResponse = true;
      return response;
    }

    // With no stored SDK config the method returns null rather than a stored response.
    if (sharedPreferenceStore.getSdkConfig() != null) {
      // A stored response is given status 200 (HTTP_OK) even though no request was made.
      response = new GallevoAuthenticateResponse(
          sharedPreferenceStore.getBinarySdkConfig(), HttpURLConnection.HTTP_OK);
      response.isNetworkResponse = false;
    }

    return response;
  }

  @Override
  public boolean equals(Object o) {
    // isNetworkResponse is not compared, so a stored response and a network response with the same
    // bytes and status are equal.
    if (o instanceof GallevoAuthenticateResponse) {
      GallevoAuthenticateResponse tempResponse = (GallevoAuthenticateResponse) o;
      return statusCode == tempResponse.statusCode &&
          Arrays.equals(sdkConfigBytes, tempResponse.sdkConfigBytes);
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder("GallevoAuthenticateResponse{");
    stringBuilder.append("statusCode=").append(statusCode);
    stringBuilder.append(", sdkConfig=").append(SdkUtils.parseSdkConfig(sdkConfigBytes));
    stringBuilder.append(", isNetworkResponse=").append(isNetworkResponse);
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
}
