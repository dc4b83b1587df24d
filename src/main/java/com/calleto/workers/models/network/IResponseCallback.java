/*
 * Converts a raw response body and its request URL into a typed result for AmayaRequest.
 */
package com.calleto.workers.models.network;

public interface IResponseCallback<T> {

  T parseData(String data, String requestUrl);
}
