/*
 * Holds an HTTP status code together with the raw response body bytes.
 */
package com.gallevo.sdk.internal;

public class HttpResponse {
  public int statusCode;
  public byte[] body;

  public HttpResponse(int statusCode, byte[] body) {
    this.statusCode = statusCode;
    this.body = body;
  }
}
