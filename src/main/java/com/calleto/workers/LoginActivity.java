/*
 * Runs the sign-in screen, offering email/password login and Amazon account login, and sends a
 * user who already has a saved session straight on. Both login paths end in a Volley POST whose
 * JSON reply must carry a non-empty username, a non-empty apiKey and a non-zero id. On success the
 * credentials are saved through SharedPrefHelper, analytics are told, and the activity opens
 * MainActivity or OnBoardActivity based on the onboarding flag, then finishes. The Amazon path
 * runs authorize, then User.fetch, then loginWithAmazon, and setLoggingInState hides its button
 * and shows the shared progress dialog across those steps.
 */
package com.calleto.workers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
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

/**
 * Acts as its own click listener for the login button, the sign-up link and the password-reset
 * link; the Amazon button has a separate anonymous listener.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "Login";
    private Button loginButton;
    private TextInputEditText passwordTextView;
    private TextInputEditText emailTextView;
    /**
     * One dialog is reused by both login paths; it is created in onCreate and recreated lazily by
     * showProgress if it is missing.
     */
    private ProgressDialog progress;
    /**
     * Copied from SherpaApplication in onCreate and used by the response handlers to send login
     * success and error events.
     */
    private Tracker tracker;

    //Amazon SSO
    private RequestContext requestContext;
    /**
     * Hidden while an Amazon login is in progress so it cannot be tapped again, and shown once
     * that attempt ends.
     */
    private View mAmazonLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        tracker = SherpaApplication.tracker;
        super.onCreate(savedInstanceState);

        // Amazon SSO
        requestContext = RequestContext.create(this);

        // Authorization results come back to this registered listener, not to the authorize call.
        // Each view change is posted with runOnUiThread because the SDK callbacks may arrive off
        // the main thread.
        requestContext.registerListener(new AuthorizeListener() {

            @Override
            public void onSuccess(AuthorizeResult result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Hides the Amazon button and shows the progress dialog for the profile
                        // fetch and server login that follow.
                        setLoggingInState(true);
                    }
                });
                // Called on the callback's thread; fetchUserProfile posts its own view work back
                // to the main thread.
                fetchUserProfile();

            }

            @Override
            public void onError(AuthError ae) {
                Log.e(TAG, "Amazon AuthError during authorization", ae);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showAuthToast("Error during Amazon authorization.  Please try again.");
                        setLoggingInState(false);
                    }
                });
            }

            @Override
            public void onCancel(AuthCancellation cancellation) {
                Log.e(TAG, "User cancelled Amazon Authorization");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // No progress was shown before authorization succeeds, so a cancel needs
                        // no state reset, only a message.
                        showAuthToast("Amazon Authorization cancelled");
                    }
                });
            }
        });

        // Checked before the layout is set: a saved session starts the next screen and finishes
        // this one right away.
        checkIfLoggedIn();
        setContentView(R.layout.activity_login);

        AndroidBug5497Workaround.assistActivity(LoginActivity.this);

        loginButton = (Button) findViewById(R.id.loginButton);
        TextView signupLink = (TextView) findViewById(R.id.signupLink);
        TextView passwordLink = (TextView) findViewById(R.id.passwordLink);
        passwordTextView = (TextInputEditText) findViewById(R.id.signupPassword);
        emailTextView = (TextInputEditText) findViewById(R.id.signupEmail);
        // Pre-fills the email field with the last saved username, which each successful login
        // overwrites with the server's username.
        emailTextView.setText(SharedPrefHelper.getUsername(this));

        loginButton.setOnClickListener(this);
        signupLink.setOnClickListener(this);
        passwordLink.setOnClickListener(this);
        // Enter on the password field submits the form: onClick receives the password view, whose
        // id signupPassword is handled like the login button.
        passwordTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        onClick(view);
                        return true;
                    }
                }
                return false;
            }
        });

        // Amazon SSO
        mAmazonLoginButton = findViewById(R.id.login_with_amazon);
        mAmazonLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the profile and postal code scopes; the outcome arrives at the listener
                // registered in onCreate.
                AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                        .addScopes(ProfileScope.profile(), ProfileScope.postalCode())
                        .build());
            }
        });

        progress = new ProgressDialog(this);

    }

//  Amazon SSO
    private void showAuthToast(final String message) {
        // Long, centred toast used only by the Amazon authorization callbacks.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Pairs button visibility with the progress dialog: true hides the Amazon button and shows the
     * dialog, and false reverses both.
     */
    private void setLoggingInState(boolean loggingIn) {
        if (loggingIn) {
            mAmazonLoginButton.setVisibility(View.GONE);
            showProgress();
        } else {
            dismissProgress();
            mAmazonLoginButton.setVisibility(View.VISIBLE);
        }
    }

    private void fetchUserProfile() {
        // Reads the signed-in Amazon profile, which depends on the profile scope granted in the
        // authorize request.
        User.fetch(this, new Listener<User, AuthError>() {

            @Override
            public void onSuccess(User user) {
                final String name = user.getUserName();
                final String email = user.getUserEmail();
                final String amazon_user_uid = user.getUserId();

                // The profile fields are captured as finals on the callback thread, then the
                // request is built and sent from the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject params = new JSONObject();
                            // JSONObject.put removes the key when the value is null, so a missing
                            // email, id or name is simply absent from the body.
                            params.put("email", email);
                            params.put("amazon_user_uid", amazon_user_uid);
                            params.put("name", name);
                            loginWithAmazon(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toastLoginErrorGeneral();
                        }
                    }
                });
            }

            @Override
            public void onError(AuthError ae) {
                // Undoes the hidden button and open dialog set when authorization succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoggingInState(false);
                        toastLoginErrorGeneral();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
            // Reached from the Enter key listener, which passes the password view itself.
            case R.id.signupPassword:
                try {
                    // Stays disabled until a response, the error callback or the offline branch of
                    // login re-enables it, which blocks duplicate submissions.
                    loginButton.setEnabled(false);
                    JSONObject params = new JSONObject();
                    params.put("email", emailTextView.getText().toString());
                    params.put("password", passwordTextView.getText().toString());
                    // Sent with the credentials; the Amazon request body has no platform field.
                    params.put("platform", "Android");
                    login(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastLoginErrorGeneral();
                }
                break;
            case R.id.passwordLink:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The reset page address comes from a string resource and opens in whatever app
                // handles ACTION_VIEW for it.
                intent.setData(Uri.parse(getString(R.string.reset_password_link)));
                startActivity(intent);
                break;
            case R.id.signupLink:
                startActivity(new Intent(this, SignupActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reads the application tracker afresh for the screen-view hit; this local hides the field
        // of the same name.
        Tracker tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_login));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
        // Runs again on every return to the foreground, so a session saved while this screen was
        // hidden moves the user on.
        checkIfLoggedIn();
        AppEventsLogger.activateApp(this);

        // Amazon SSO
        requestContext.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume.
        AppEventsLogger.deactivateApp(this);
    }

    private void checkIfLoggedIn() {
        // A session counts only when all three hold: a non-null api key, a non-zero user id and a
        // non-zero Zendriver id. For example, a saved key with user id 0 keeps the user on this
        // screen.
        if (SharedPrefHelper.getApiKey(this) != null && SharedPrefHelper.getUserId(this) != 0
                && SharedPrefHelper.getZendriverId(this).intValue() != 0) {
            // Onboarding completion picks the destination, the same rule both login handlers use.
            if (SharedPrefHelper.getOnBoardComplete(this)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, OnBoardActivity.class));
            }
            // Removes the login screen from the back stack, so Back on the next screen does not
            // return here.
            finish();
        }
    }

    /**
     * The empty override skips super, so the Back key leaves the user on this screen.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled.
    }

    private void loginWithAmazon(JSONObject params) {
        // Posts the Amazon profile fields to /m/amazon/login/. Volley delivers both listeners on
        // the main thread, so they touch views directly.
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/amazon/login/"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Context context = getApplicationContext();
                        String username = response.optString("username");
                        String apiKey = response.optString("apiKey");
                        // optInt gives 0 when id is absent or not a number, and optString gives an
                        // empty string for a missing key, so either case fails the check below.
                        Integer user_id = response.optInt("id");

                        // Example: a reply of username u1, apiKey k1 and id 42 passes; the same
                        // reply with id 0 or with no apiKey goes to the error branch.
                        if (!username.equals("") && !apiKey.equals("") && user_id != 0) {
                            // Login successful.
                            SherpaApplication.setLoggingAlarm();

                            // Stored before the screen switch so the next activity and later
                            // checkIfLoggedIn calls can read them.
                            SharedPrefHelper.setUsername(context, username);
                            SharedPrefHelper.setApiKey(context, apiKey);
                            SharedPrefHelper.setUserId(context, user_id);

                            // Create initial Sherpa Log.
                            SherpaLog.create(SherpaLog.EVENT_LOGIN);

                            if (SharedPrefHelper.getOnBoardComplete(LoginActivity.this)) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LoginActivity.this, OnBoardActivity.class);
                                startActivity(intent);
                            }

                            // Link the user identity with the tracker
                            if (SherpaApplication.kTracker != null) {
                                // Raw Map type; the id becomes a string by concatenation with an
                                // empty string.
                                Map userIdentityMap = new HashMap<String, String>();
                                userIdentityMap.put("calleto_user_id", user_id + "");
                                SherpaApplication.kTracker.linkIdentity(userIdentityMap);
                            }

                            // Log the user ID with Flurry
                            FlurryAgent.setUserId(String.valueOf(user_id));

                            // Log event with Flurry
                            Map<String, String> param = new HashMap<>();
                            param.put("first_name", response.optString("first_name"));
                            param.put("last_name", response.optString("last_name"));
                            param.put("email", response.optString("email"));
                            FlurryAgent.logEvent("E_AMAZON_LOGIN_SUCCESS", param);

                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod("Digits")
                                    .putSuccess(true)
                                    .putCustomAttribute("user_id", user_id)
                                    .putCustomAttribute("user_name", username));

                            // Analytics tracking
                            tracker.send(new HitBuilders.EventBuilder().setLabel(
                                    getString(R.string.event_login_success)
                            ).build());

                            // finish only schedules teardown; the lines after this if/else still
                            // run and reset the dialog and buttons.
                            finish();
                        } else {
                            FlurryAgent.logEvent("E_AMAZON_LOGIN_ERROR");
                            tracker.send(new HitBuilders.EventBuilder().setLabel(
                                    getString(R.string.event_login_error)
                            ).build());
                            toastLoginErrorGeneral();
                        }

                        // Runs on both branches: dismisses the dialog and shows the Amazon button
                        // again.
                        setLoggingInState(false);
                        loginButton.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        FlurryAgent.logEvent("E_AMAZON_LOGIN_ERROR");
                        tracker.send(new HitBuilders.EventBuilder().setLabel(
                                getString(R.string.event_login_error)
                        ).build());
                        setLoggingInState(false);
                        loginButton.setEnabled(true);
                        toastLoginErrorGeneral();
                    }
                }
        );

        // When offline the request is never queued: a toast is shown and the screen is given back.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(loginRequest);
        } else {
            setLoggingInState(false);
            toastNetworkError();
        }
    }

    /**
     * The dialog is non-cancelable, so it stays until a response handler or
     * setLoggingInState(false) dismisses it.
     */
    private void showProgress () {
        if (progress == null) {
            progress = new ProgressDialog(this);
        }
        progress.setTitle("Logging in...");
        progress.setCancelable(false);
        progress.show();
    }

    private void dismissProgress() {
        // Guarded so a dismiss is a no-op when the dialog does not exist or is not showing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void login(JSONObject params) {
        // Same flow as loginWithAmazon against /m/login/, with these differences: success also
        // clears the client-expired flag and reports to Amplitude, and the dialog is handled
        // directly rather than through setLoggingInState.
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/login/"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Context context = getApplicationContext();
                        String username = response.optString("username");
                        String apiKey = response.optString("apiKey");
                        Integer user_id = response.optInt("id");

                        if (!username.equals("") && !apiKey.equals("") && user_id != 0) {
                            // Login successful.
                            SherpaApplication.setLoggingAlarm();

                            SharedPrefHelper.setUsername(context, username);
                            SharedPrefHelper.setApiKey(context, apiKey);
                            SharedPrefHelper.setUserId(context, user_id);
                            // Every successful password login resets the stored client-expired
                            // flag to false; the Amazon path leaves it unchanged.
                            SharedPrefHelper.setClientExpired(context, false);

                            // Create initial Sherpa Log.
                            SherpaLog.create(SherpaLog.EVENT_LOGIN);

                            if (SharedPrefHelper.getOnBoardComplete(LoginActivity.this)) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LoginActivity.this, OnBoardActivity.class);
                                startActivity(intent);
                            }

                            // Link the user identity with the tracker
                            if (SherpaApplication.kTracker != null) {
                                Map userIdentityMap = new HashMap<String, String>();
                                userIdentityMap.put("calleto_user_id", user_id + "");
                                SherpaApplication.kTracker.linkIdentity(userIdentityMap);
                            }

                            // Log the user ID with Flurry
                            FlurryAgent.setUserId(String.valueOf(user_id));

                            // Log event with Flurry
                            Map<String, String> param = new HashMap<>();
                            param.put("first_name", response.optString("first_name"));
                            param.put("last_name", response.optString("last_name"));
                            param.put("email", response.optString("email"));
                            FlurryAgent.logEvent("E_LOGIN_SUCCESS", param);

                            // Analytics tracking
                            tracker.send(new HitBuilders.EventBuilder().setLabel(
                                    getString(R.string.event_login_success)
                            ).build());

                            // Teardown is only scheduled here, so the Amplitude calls and the
                            // cleanup after the if/else still run.
                            finish();

                            //Amplitude Tracking
                            Amplitude.getInstance().setUserId("" + user_id);
                            Amplitude.getInstance().logEvent("User_Logined");

                        } else {
                            FlurryAgent.logEvent("E_LOGIN_ERROR");
                            tracker.send(new HitBuilders.EventBuilder().setLabel(
                                    getString(R.string.event_login_error)
                            ).build());
                            toastLoginErrorGeneral();
                            Amplitude.getInstance().logEvent("User_Login_Failed");
                        }

                        // Shared by success and rejected replies; the network error listener
                        // repeats the same cleanup.
                        dismissProgress();
                        loginButton.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        FlurryAgent.logEvent("E_LOGIN_ERROR");
                        tracker.send(new HitBuilders.EventBuilder().setLabel(
                                getString(R.string.event_login_error)
                        ).build());
                        dismissProgress();
                        loginButton.setEnabled(true);
                        toastLoginErrorGeneral();
                        Amplitude.getInstance().logEvent("User_Login_Failed");
                    }
                }
        );

        // The dialog appears only when the request is actually queued. When offline, the button is
        // re-enabled at once and a network toast is shown.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            showProgress();
            SherpaNetworkManager.getInstance(this).addToRequestQueue(loginRequest);
        } else {
            loginButton.setEnabled(true);
            toastNetworkError();
        }
    }

    /**
     * Shown for server rejections, network errors and JSON build failures alike.
     */
    private void toastLoginErrorGeneral() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_login_general), Toast.LENGTH_LONG).show();
    }

    private void toastNetworkError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }
}
