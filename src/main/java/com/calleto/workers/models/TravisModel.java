/*
 * Sends POST requests for one user to the backend's status endpoints through a single shared
 * instance. Each public method builds a JSON body and wraps it in an AmayaRequest together with
 * the caller's IResponseCallback and Volley error listener. It then hands the request to the
 * SherpaNetworkManager queue. Results never come back as return values; they arrive only through
 * the two listeners after the queued request completes. When the device is offline the request is
 * dropped and a network-error toast is shown instead.
 */
package com.calleto.workers.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.network.AmayaRequest;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TravisModel {
  private static final String TAG = "TravisModel";
  private static TravisModel model = null;
  /**
   * Monitor for the first creation in instance(). The null check inside the synchronized block
   * stops a thread that waited here from building a second TravisModel.
   */
  private static Object lock = new Object();

  /**
   * Private, so instance() is the only way to obtain a TravisModel.
   */
  private TravisModel() {
  }

  public static TravisModel instance() {
    if (model == null) {
      synchronized (lock) {
        if (model == null) {
          model = new TravisModel();
        }
      }
    }
    return model;
  }

  /**
   * Posts userId and apiKey to the status endpoint. If a put fails, the exception is printed and
   * the request is still sent with whatever keys were added before it.
   */
  public void getTravisStatusData(Context context, int userId, String apiKey, IResponseCallback callback, Response.ErrorListener listener) {
    JSONObject params = new JSONObject();
    try {
      params.put("userId", userId);
      params.put("apiKey", apiKey);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AmayaRequest rq = new AmayaRequest(Request.Method.POST, "https://www.app-backend.example/m/travis/status/", params, callback, listener);
    // When offline, the request is built but never queued, so neither callback nor listener hears
    // from it; only the toast reports the failure.
    if (SherpaNetworkManager.getInstance(context).isOnline()) {
      SherpaNetworkManager.getInstance(context).addToRequestQueue(rq);
    } else UIUtil.toastNetworkError(context);
  }

  /**
   * Same body and online check as getTravisStatusData; only the endpoint path differs.
   */
  public void getTravisActiveData(Context context, int userId, String apiKey, IResponseCallback callback, Response.ErrorListener listener) {
    JSONObject params = new JSONObject();
    try {
      params.put("userId", userId);
      params.put("apiKey", apiKey);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AmayaRequest rq = new AmayaRequest(Request.Method.POST, "https://www.app-backend.example/m/travis/activate/", params, callback, listener);
    if (SherpaNetworkManager.getInstance(context).isOnline()) {
      SherpaNetworkManager.getInstance(context).addToRequestQueue(rq);
    } else UIUtil.toastNetworkError(context);
  }

  public void getTravisDailyData(Context context, int userId, String apiKey, IResponseCallback callback, Response.ErrorListener listener) {
    JSONObject params = new JSONObject();
    try {
      params.put("userId", userId);
      params.put("apiKey", apiKey);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AmayaRequest rq = new AmayaRequest(Request.Method.POST, "https://www.app-backend.example/m/travis/daily/", params, callback, listener);
    if (SherpaNetworkManager.getInstance(context).isOnline()) {
      SherpaNetworkManager.getInstance(context).addToRequestQueue(rq);
    } else UIUtil.toastNetworkError(context);
  }

  public void getTravisStateData(Context context, int userId, String apiKey, IResponseCallback callback, Response.ErrorListener listener) {
    JSONObject params = new JSONObject();
    try {
      params.put("userId", userId);
      params.put("apiKey", apiKey);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AmayaRequest rq = new AmayaRequest(Request.Method.POST, "https://www.app-backend.example/m/travis/state/", params, callback, listener);
    if (SherpaNetworkManager.getInstance(context).isOnline()) {
      SherpaNetworkManager.getInstance(context).addToRequestQueue(rq);
    } else UIUtil.toastNetworkError(context);
  }

  /**
   * Unlike the methods above, sends an empty JSON body and puts userId into the path through %d;
   * for example, userId 42 gives the segment user/42/.
   */
  public void getUbreStateData(Context context, int userId, String apiKey, IResponseCallback callback, Response.ErrorListener listener) {
    JSONObject params = new JSONObject();
    String url = String.format("https://www.app-backend.example/m/user/%d/uber/status/", userId);
    AmayaRequest rq = new AmayaRequest(Request.Method.POST, url, params, callback, listener);
    if (SherpaNetworkManager.getInstance(context).isOnline()) {
      SherpaNetworkManager.getInstance(context).addToRequestQueue(rq);
    } else UIUtil.toastNetworkError(context);
  }
}
