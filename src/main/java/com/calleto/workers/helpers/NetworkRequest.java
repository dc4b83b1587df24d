/*
 * Sends a feed vote to the server through the shared SherpaNetworkManager request queue. The
 * request is fire-and-forget: both response listeners are empty, so the outcome is never seen.
 */
package com.calleto.workers.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Helper class for doing all network related requests
 */

public class NetworkRequest {

    /**
     * The body always carries score 1, together with the stored user id and api key, the device's
     * default country and language, and the platform.
     */
    public static void vote(final Context context, Integer feedId) {
        JSONObject voteJSONobject = new JSONObject();
        try {
            voteJSONobject.put("userId", SharedPrefHelper.getUserId(context));
            voteJSONobject.put("apiKey", SharedPrefHelper.getApiKey(context));
            voteJSONobject.put("score", 1);
            voteJSONobject.put("country_locale", Locale.getDefault().getCountry());
            voteJSONobject.put("language_locale", Locale.getDefault().getLanguage());
            voteJSONobject.put("platform", "Android");
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body throws, the vote is abandoned before any request is created.
            return;
        }

        JsonObjectRequest voteRequest = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(context.getApplicationContext()).getRequestUrl("/m/user/feed/" + feedId + "/vote/"), voteJSONobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // When offline the request is simply not queued. Unlike trip saving, nothing is cached for
        // a later attempt.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(voteRequest);
        }
    }
}
