/*
 * Signup screen that collects name, email, password and an optional referral, then posts them as
 * JSON to the server's signup endpoint through the shared network manager. A complete response,
 * with username, API key and non-zero id, is stored in shared preferences and the user is sent to
 * the main screen or to onboarding. Any other result shows a general error toast. Users who
 * already have stored credentials are sent straight to MainActivity whenever the screen is created
 * or resumed. The signup button stays disabled while a request is pending.
 */
package com.calleto.workers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.SherpaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity implements View.OnClickListener {

    private Button signupButton;
    private TextView emailTextView;
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView passwordTextView;
    private TextView referralTextView;
    private Tracker tracker;
    /**
     * Created only when a request is actually sent, so the callbacks check it for null before
     * dismissing.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the analytics tracker that SherpaApplication.onCreate set up, before any events
        // are sent.
        tracker = SherpaApplication.tracker;
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so a logged-in user is redirected and the activity is
        // finished.
        checkIfLoggedIn();
        setContentView(R.layout.activity_signup);

        AndroidBug5497Workaround.assistActivity(this);
        signupButton = (Button) findViewById(R.id.signupButton);
        TextView loginLink = (TextView) findViewById(R.id.loginLink);
        TextView termsOfService = (TextView) findViewById(R.id.termsOfService);
        firstNameTextView = (TextInputEditText) findViewById(R.id.signupFirstName);
        lastNameTextView = (TextInputEditText) findViewById(R.id.signupLastName);
        emailTextView = (TextInputEditText) findViewById(R.id.signupEmail);
        passwordTextView = (TextInputEditText) findViewById(R.id.signupPassword);
        referralTextView = (TextInputEditText) findViewById(R.id.signupReferral);
        termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
        signupButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        // The referral field is the last input; pressing Enter there takes the same path as
        // tapping the signup button. Returning true consumes the key so it is not handled again.
        referralTextView.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent keyevent)
            {
                if ((keyevent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == 66))// capture enter event only
                {
                    onClick(signupButton);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginLink:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.signupButton:
            case R.id.signupPassword:
                // Disabled to block repeat submissions. The offline branch in signup and both
                // response callbacks enable it again.
                signupButton.setEnabled(false);
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("first_name", firstNameTextView.getText().toString());
                    requestBody.put("last_name", lastNameTextView.getText().toString());
                    requestBody.put("email", emailTextView.getText().toString());
                    requestBody.put("password", passwordTextView.getText().toString());
                    requestBody.put("platform", "Android");
                    String referral = referralTextView.getText().toString();
                    // An empty referral is left out of the request body, but a whitespace-only
                    // value is still sent.
                    if (!referral.equals("")) {
                        requestBody.put("referral", referral);
                    }
                    signup(requestBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastSignupErrorGeneral();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // This local tracker shadows the field; both come from SherpaApplication.tracker.
        Tracker tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_signup));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
        // Checked again on resume so credentials stored elsewhere, such as after visiting the
        // login screen, also redirect to MainActivity.
        checkIfLoggedIn();
        AppEventsLogger.activateApp(this);
        FlurryAgent.onPageView();

    }

    /**
     * Back never leaves this screen. The user leaves through the login link, a successful signup,
     * or an already-stored login.
     */
    @Override
    public void onBackPressed(){
        //do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    private void checkIfLoggedIn() {
        // Counts as logged in only when all three values are present: a non-null API key and two
        // non-zero ids.
        if ((SharedPrefHelper.getApiKey(this) == null) ||
                (SharedPrefHelper.getUserId(this) == 0) ||
                (SharedPrefHelper.getZendriverId(this) == 0)) {
            // Not logged in
            return;
        }
        else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    private void signup(JSONObject requestBody) {
        // Volley POST whose JSON body is the form data. The listeners below run on the main thread
        // once the server answers.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/signup/"),
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Context applicationContext = getApplicationContext();
                // optString and optInt return "" and 0 for missing keys, so a response missing any
                // of these fields takes the error branch.
                String username = response.optString("username");
                String apiKey = response.optString("apiKey");
                Integer id = response.optInt("id");
                // For example, {"username":"a","apiKey":"k"} with no id gives id 0, so the user
                // sees the general error and a failure event is logged.
                if (username.equals("") || apiKey.equals("") || id == 0) {
                    FlurryAgent.logEvent("E_SIGNUP_ERROR");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_signup_error)).build());
                    toastSignupErrorGeneral();
                    Amplitude.getInstance().logEvent("User_Signup_Failed");
                } else {
                    // Starts the hourly logging alarm if this process has not scheduled it yet.
                    SherpaApplication.setLoggingAlarm();
                    SherpaLog.create(SherpaLog.EVENT_SIGNUP);
                    SharedPrefHelper.setUsername(applicationContext, username);
                    SharedPrefHelper.setApiKey(applicationContext, apiKey);
                    SharedPrefHelper.setUserId(applicationContext, id);
                    SharedPrefHelper.setClientExpired(applicationContext, false);
                    // Users who finished onboarding earlier go straight to MainActivity; everyone
                    // else goes through OnBoardActivity first.
                    if (SharedPrefHelper.getOnBoardComplete(applicationContext)) {
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mainIntent);
                    } else {
                        Intent onBoardIntent = new Intent(getApplicationContext(), OnBoardActivity.class);
                        startActivity(onBoardIntent);
                    }
                    FlurryAgent.setUserId(String.valueOf(id));
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("first_name", response.optString("first_name"));
                    parameters.put("last_name", response.optString("last_name"));
                    parameters.put("email", response.optString("email"));
                    FlurryAgent.logEvent("E_SIGNUP_SUCCESS", parameters);
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_signup_success)).build());
                    // finish only schedules closing the activity, so the analytics calls after it
                    // still run.
                    finish();

                    Amplitude.getInstance().setUserId(id + "");
                    Amplitude.getInstance().logEvent("User_Signup_Succeed");
                    Answers.getInstance().logSignUp(new SignUpEvent()
                            .putMethod("Digits")
                            .putSuccess(true)
                            .putCustomAttribute("user_id", id)
                            .putCustomAttribute("user_name", username));
                }
                // Both branches end here, dismissing the dialog and re-enabling the button.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                signupButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures log an error to Flurry and the tracker, but not to
                // Amplitude.
                FlurryAgent.logEvent("E_SIGNUP_ERROR");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_signup_error)).build());
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                signupButton.setEnabled(true);
                toastSignupErrorGeneral();
            }
        });

        // Offline, the request is never queued, no dialog is shown, and the button is enabled
        // again right away.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            progress = new ProgressDialog(this);
            progress.setTitle("Signing up...");
            // Not cancelable, so the dialog stays until one of the response callbacks dismisses
            // it.
            progress.setCancelable(false);
            progress.show();
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } else {
            toastNetworkError();
            signupButton.setEnabled(true);
        }
    }

    private void toastSignupErrorGeneral() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_signup_general), Toast.LENGTH_LONG).show();
    }

    private void toastNetworkError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }

}
