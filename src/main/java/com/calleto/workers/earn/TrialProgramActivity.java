/*
 * Shows the trial-program screen and enrolls the user when the enroll button is tapped. enroll
 * logs analytics and builds a JSON body with the user id, API key and status 1 from
 * SharedPrefHelper. It then posts that body with Volley through SherpaNetworkManager's request
 * queue. A successful response sets the shared refresh flags and finishes the activity. An error
 * or a missing connection leaves the user on the screen.
 */
package com.calleto.workers.earn;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.MainActivity;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.util.ProgressIndicator;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

public class TrialProgramActivity extends SherpaActivity implements View.OnClickListener {

    private ProgressIndicator progressIndicator;

    private Context context;

    /**
     * Injected in onCreate; enroll reads the user id and key through the static SharedPrefHelper
     * instead.
     */
    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trial_program);
        SherpaApplication.getComponent().inject(this);
        context = this;

        ImageView btnBack = (ImageView) findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(this);
        Button btnEnroll = (Button) findViewById(R.id.btn_enroll);
        btnEnroll.setOnClickListener(this);

        progressIndicator = new ProgressIndicator(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ic_btn_back:
                finish();
                break;

            case R.id.btn_enroll:
                enroll();
                break;

            default:
                break;
        }
    }

    /**
     * The indicator shown here is dismissed by the success path, the error path and the offline
     * path below.
     */
    private void enroll() {
        if (progressIndicator != null) {
            progressIndicator.show();
        }

        JSONObject props = new JSONObject();
        try {
            props.put("user_id", SharedPrefHelper.getUserId(context));
            props.put("type", 3);

            Amplitude.getInstance().logEvent("E_ENROLL_PROGRAM", props);
            FlurryAgent.logEvent("E_ENROLL_PROGRAM");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userId", SharedPrefHelper.getUserId(context));
            params.put("apiKey", SharedPrefHelper.getApiKey(context));
            params.put("status", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // getRequestUrl builds the full URL from this path. The request is only built here and is
        // queued further down.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(context.getApplicationContext())
                .getRequestUrl("/m/incentive/matrix/3/update/"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("enroll trial", "response = " + response);
                // Skips the flags and UI work if the activity is already closing.
                if (isFinishing()) return;
                SherpaApplication.isRefreshEarn = true;
                SherpaApplication.isReload = true;
                MainActivity.earnHighLight = false;
                if (progressIndicator != null && progressIndicator.isShowing()) {
                    progressIndicator.dismiss();
                }
                // Closes the screen once enrollment succeeds, returning the user to the previous
                // one.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged and the indicator dismissed. The user stays on the screen
                // and can tap enroll again.
                Log.d("enroll trial", "response = " + error);
                if (isFinishing()) return;
                if (progressIndicator != null && progressIndicator.isShowing()) {
                    progressIndicator.dismiss();
                }
            }
        });

        // The connection is checked only after the request is built. When offline, nothing is
        // queued and a toast reports the missing connection.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(req);
        } else {
            if (progressIndicator != null && progressIndicator.isShowing()) {
                progressIndicator.dismiss();
            }
            Toast.makeText(context, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
        }
    }
}
