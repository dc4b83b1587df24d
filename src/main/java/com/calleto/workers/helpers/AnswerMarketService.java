/*
 * Builds an ad query GET request from stored tracking ids, the arity score, the advertising id and
 * a state and zip code, then queues it on SherpaNetworkManager's Volley queue. The parsed JSON, or
 * a fixed failure message, goes to the caller's OnResponseListener. getInstance must run before
 * queryAds, because it stores the Activity that queryAds uses as its Context. State and zip fall
 * back to DC and 20001 unless SherpaApplication supplies values.
 */
package com.calleto.workers.helpers;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calleto.workers.BuildConfig;
import com.calleto.workers.SherpaApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AnswerMarketService {

    private static AnswerMarketService mInstance;
    /**
     * Static, so it holds whichever Activity was passed most recently.
     */
    private static Activity activity;
    private static final String STATE_DEFAULT = "DC";
    private static final String ZIP_CODE_DEFAULT = "20001";

    public static AnswerMarketService getInstance(Activity currentActivity) {
        if (mInstance == null)
            mInstance = new AnswerMarketService();
        // Replaced on every call, even when the instance already exists, so queries use the latest
        // caller's Activity.
        activity = currentActivity;
        return mInstance;
    }

    public void queryAds(final OnResponseListener onResponseListener) {
        String zipCode = ZIP_CODE_DEFAULT;
        String state = STATE_DEFAULT;

        int arityScore = SharedPrefHelper.getArityScore(activity);

        // Any non-null zip code is used, whereas the state below is taken only for a US location.
        if (SherpaApplication.zipCode != null)
            zipCode = SherpaApplication.zipCode;

         if (SherpaApplication.isUSLocation() && SherpaApplication.stateCode != null)
            state = SherpaApplication.stateCode;

        // Release builds always query with the default state
        if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")
                && !STATE_DEFAULT.equalsIgnoreCase(state)) {
            state = STATE_DEFAULT;
        }

        try {
            // Only the state is URL-encoded, while the zip and ids are appended as they are, and
            // if encoding throws, the unencoded state is kept.
            state = URLEncoder.encode(state, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

         // Parameters are joined in a fixed order, with the advertising id last, and the arity
         // score is inserted as a plain integer.
         String requestStream = "https://serve.ansmp.net/w/YOUR_WIDGET_ID/p/YOUR_PLACEMENT_ID?" +
                "rspn=json&org=YOUR_ORG_ID&uid=" +
                SharedPrefHelper.getArityUserId(activity) + "&did=" +
                SharedPrefHelper.getArityDeviceId(activity) +
                "&st=" + state + "&zc=" + zipCode + "&" +
                "istat=1&" +
                "rte=" + arityScore + "&" +
                 "adid=" + SharedPrefHelper.getAdvertisingID(activity);

        // The request is a GET, yet it carries an empty JSONObject body instead of null.
        final JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.GET, requestStream, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null response reaches neither callback.
                                if (response == null)
                                    return;

                                if (onResponseListener != null)
                                    onResponseListener.onSuccess(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The error detail is only logged, and the listener always
                                // receives the same constant text.
                                Log.d("TAG","onErrorResponse " + error.getMessage());
                                if (onResponseListener != null)
                                    onResponseListener.onFailure("No Content error");
                            }
                        }
                );

        // When offline, nothing is queued and neither callback ever fires.
        if (SherpaNetworkManager.getInstance(activity).isOnline())
            SherpaNetworkManager.getInstance(activity).addToRequestQueue(jsonRequest);
    }
}
