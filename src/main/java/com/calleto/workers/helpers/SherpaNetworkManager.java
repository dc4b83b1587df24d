/*
 * Process-wide singleton that owns one Volley request queue, sets the same timeout policy on each
 * queued request, checks connectivity and turns paths into full URLs. The Context from the first
 * getInstance call is kept statically for isOnline and the migration flag. Contexts passed later
 * are ignored.
 */
package com.calleto.workers.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class SherpaNetworkManager {
    private static SherpaNetworkManager instance;
    private RequestQueue requestQueue;
    private static Context context;

    private static final String BASE_URI = "https://www.api.example";
    private static final String NEW_FEED_SERVER_URI = "https://www.feed.example";

    private SherpaNetworkManager(Context context) {
        VolleyLog.DEBUG = true;
        SherpaNetworkManager.context = context;

        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two threads cannot both create an instance.
     */
    public static synchronized SherpaNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SherpaNetworkManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue never holds an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Timeout of 10000 ms with 0 retries, so each request is tried once. Any policy the caller
        // set is replaced.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    public void addRequestToQueue(JsonObjectRequest req) {
        if (isOnline()) {
            addToRequestQueue(req);
        }
    }

    // User feed requests go to the new feed server once migration is forced.
    public String getRequestUrl(String url) {
        // url is a path. "/user/feed/" goes to the feed host when the migration flag is set and to
        // the base host otherwise.
        if (url.contains("feed") && url.contains("user") && force_migration()) {
            return NEW_FEED_SERVER_URI + url;
        } else {
            return BASE_URI + url;
        }
    }


    private static boolean force_migration(){
        return SharedPrefHelper.getForceMigration(context);
    }

    // Check for network connectivity
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
