/*
 * Reports campaign events by POSTing a JSON body of user id, API key, platform, campaign id, event
 * code and an optional action id to the tracking path resolved by SherpaNetworkManager. Responses
 * and errors are both ignored. When offline, send reschedules itself every 10 seconds through a
 * Handler, counting attempts in one static counter shared by every campaign.
 */
package com.calleto.workers.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calleto.workers.SherpaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTracker {
    /**
     * These codes go out as the "event" field.
     */
    public static int PUSHED = 1;
    public static int VIEWED = 2;
    public static int CLICKED = 3;
    public static int DISMISSED = 4;

    /**
     * Shared by all pending sends, so retries for different campaigns draw on the same budget.
     */
    static private int tries = 0;
    static private int maxTries = 5;

    static public void send(final int campaignId, final int event, final int actionId) {
        final Context context = SherpaApplication.getAppContext();

        JSONObject json = new JSONObject();
        try {
            json.put("userId", SharedPrefHelper.getUserId(context));
            json.put("apiKey", SharedPrefHelper.getApiKey(context));
            json.put("platform", "Android");
            json.put("campaign_id", campaignId);
            json.put("event", event);
            // An actionId of 0 means no action, and the field is omitted.
            if (actionId != 0)
                json.put("action_id", actionId);

        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, nothing is sent or retried.
            return;
        }

        final String url = SherpaNetworkManager.getInstance(context.getApplicationContext())
                .getRequestUrl("/m/campaign/track/");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );

        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            // The counter is reset only when a send finds the network online.
            tries = 0;
            SherpaNetworkManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } else {
            // Offline: retry every 10 seconds, up to maxTries times
            if (tries < maxTries) {
                tries++;
                // new Handler() binds to the calling thread's Looper, so send must be called from
                // a thread that has one or the constructor throws.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each retry rebuilds the body and rereads the credentials, and with
                        // maxTries 5 an offline event gets its first try plus five retries over
                        // about 50 seconds.
                        send(campaignId, event, actionId);
                    }
                }, 10 * 1000);
            }
        }

    }
}
