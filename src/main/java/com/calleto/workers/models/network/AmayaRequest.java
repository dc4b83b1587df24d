/*
 * A Volley JSON request that does not parse the body itself but hands it to an IResponseCallback.
 * parseNetworkResponse decodes the bytes with the charset named in the response headers,
 * defaulting to PROTOCOL_CHARSET. It then passes the text and the request URL to
 * callback.parseData, and turns any exception into a ParseError for the error listener. Every
 * constructor stores the callback, and parsing dereferences it.
 */
package com.calleto.workers.models.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class AmayaRequest<T> extends JsonRequest<T> {

  private IResponseCallback<T> callback;

  public AmayaRequest(int method, String url, JSONObject jsonRequest,
                      IResponseCallback callback, Response.ErrorListener errorListener) {
    // A null JSON object becomes a null request body. The listener supplied here discards the
    // delivered result.
    super(method, url, jsonRequest == null ? null : jsonRequest.toString(), new Response.Listener<T>() {
      @Override
      public void onResponse(T response) {
      }
    }, errorListener);

    this.callback = callback;
  }

  public AmayaRequest(int method, String url, JSONObject jsonRequest,
                      IResponseCallback callback, Response.Listener listener,
                      Response.ErrorListener errorListener) {
    super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    this.callback = callback;
  }

  public AmayaRequest(int method, String url, String requestBody,
                      IResponseCallback callback, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
    super(method, url, requestBody, listener, errorListener);
    this.callback = callback;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      String jsonString = new String(response.data,
          HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

      // Cache headers are taken from the response, so Volley's caching applies to the parsed
      // result.
      return Response.success(callback.parseData(jsonString, getUrl()),
          HttpHeaderParser.parseCacheHeaders(response));

    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (Exception je) {
      return Response.error(new ParseError(je));
    }
  }
}
