/*
 * Runs an OAuth2 authorization-code login for the rides SDK inside a WebView, then registers the
 * resulting tokens with the app's backend. onCreate builds OAuth2Credentials from the injected
 * SessionConfiguration and loads its authorization URL. UberWebViewClient watches for the redirect
 * URL, takes the code query parameter and exchanges it for a Credential on a background thread.
 * activateUber sends the tokens to Endpoints. On an activated, valid result, authSuccess marks the
 * user signed in, broadcasts connect_uber_success and finishes. A redirect without a code reloads
 * the consent page through authFailure.
 */
package com.calleto.workers.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.api.client.auth.oauth2.Credential;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.network.UberActivateResult;
import com.calleto.workers.network.Endpoints;
import com.uber.sdk.core.auth.Scope;
import com.uber.sdk.rides.auth.OAuth2Credentials;
import com.uber.sdk.rides.client.SessionConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class EarnUberLoginActivity extends SherpaActivity {

    /**
     * These three fields are set by the component's inject call in onCreate, so they stay null
     * until that call has run.
     */
    @Inject
    SessionConfiguration config;
    @Inject
    SharedPrefsHelper prefs;
    @Inject
    @Named("base")
    Endpoints endpoints;

    private Context context;
    private Activity activity;
    /**
     * Holds the activateUber request so onDestroy can cancel it. An RxJava 1 CompositeSubscription
     * that has been unsubscribed immediately unsubscribes anything added to it later.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private ProgressDialog progress;
    private WebView webView;

    /**
     * Kept so authFailure can reload the same consent page. It stays null if building the URL
     * threw.
     */
    private String authorizationUrl;
    /**
     * Built once in onCreate and reused by the WebView client's background code exchange.
     */
    private OAuth2Credentials credentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_uber_login);
        // Must run before the builder below reads config; otherwise the builder gets a null
        // SessionConfiguration.
        SherpaApplication.getComponent().inject(this);

        context = this;
        activity = this;

        // Create the OAuth2Credentials from the injected session configuration.
        Timber.d(Scope.toStandardString(config.getScopes()));

        credentials = new OAuth2Credentials.Builder()
                .setSessionConfiguration(config)
                .build();

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is attached before loadUrl, so the redirect after consent is intercepted from
        // the first page load on.
        webView.setWebViewClient(new UberWebViewClient());

        progress = new ProgressDialog(this);

        ImageView backButton = (ImageView) findViewById(R.id.ic_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If the URL cannot be encoded, the exception is only printed and the WebView stays blank;
        // the back button is then the only way out.
        try {
            authorizationUrl = credentials.getAuthorizationUrl();

            Timber.d(authorizationUrl);

            webView.loadUrl(authorizationUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops pending activateUber results, so their callbacks never run after
        // destroy.
        subscriptions.unsubscribe();
    }

    /**
     * Called from the AsyncTask thread. subscribeOn(io) moves the request off it, and
     * observeOn(mainThread) delivers both callbacks on the UI thread, so Toasts and finish() are
     * allowed there. The user id is read once into a final local, so the id sent to the server is
     * the same one authSuccess later uses.
     */
    private void activateUber(Credential credential) {
        final int userId = prefs.getUserId();
        subscriptions.add(endpoints.activateUber(userId, prefs.getApiKey(),
                credential.getAccessToken(), credential.getRefreshToken(),
                credential.getExpirationTimeMilliseconds(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UberActivateResult>() {
                    @Override
                    public void call(UberActivateResult result) {
                        // Both flags must be true. Otherwise the user sees a toast, a
                        // Login_Uber_Failed event is logged, and the activity stays open on the
                        // WebView.
                        if (result.isActivated() && result.isValid()) {
                            Log.d("TAG", "activateUber success");
                            // If the user already left the screen, the sign-in flag, broadcast and
                            // finish are skipped.
                            if (isFinishing()) return;
                            authSuccess(userId);
                        } else {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            Log.d("TAG", "Failure====" + result.toString());
                            Amplitude.getInstance().logEvent("Login_Uber_Failed");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isFinishing()) return;
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        Log.d("TAG", "Failure====" + throwable.getMessage());
                        // For HTTP errors the response's error body is read just to log the
                        // server's message. Reading it can throw IOException, which is caught
                        // right here.
                        if (throwable instanceof HttpException) {
                            try {
                                Log.d("TAG", "Cause error: %s "  + ((HttpException)throwable).response().errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Amplitude.getInstance().logEvent("Login_Uber_Failed");
                    }
                }));
    }

    /**
     * Runs on the main thread from the activateUber callback. For non-premium clients it first
     * starts a membership-extension request that only logs its outcome and is not added to
     * subscriptions, so finish() below does not wait for it.
     */
    private void authSuccess(final int userId) {
        if (activity == null) return;
        if (!SharedPrefHelper.getClientPremium(activity)) {
            endpoints.extendMembership(userId, prefs.getApiKey(), "uber_connect", 2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new Action1<ResponseBody>() {
                                @Override
                                public void call(ResponseBody responseBody) {
                                    Log.d("Uber connect", "extend membership success");
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.d("Uber connect", "extend membership fail");
                                }
                            });
        }

        Amplitude.getInstance().logEvent("Login_Uber_Succeed");

        // The order here is: persist the signed-in flag, notify any LocalBroadcastManager receiver
        // registered for connect_uber_success, then close the screen.
        prefs.setUberSignedIn(true);

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("connect_uber_success"));
        finish();
    }

    /**
     * Reached when the redirect carries no code. The user is sent back to the same authorization
     * page to try again.
     */
    private void authFailure() {
        Toast.makeText(activity, "Please allow Uber permissions", Toast.LENGTH_SHORT).show();
        webView.loadUrl(authorizationUrl);
    }

    /**
     * Intercepts navigations only to detect the OAuth redirect. Every other URL falls through to
     * the default handling.
     */
    private class UberWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            Log.d("TAG","URL: %s = " + url);
            Log.d("TAG","Redirect url: %s = https://www.drivers-app.example/m/service/uber/redirect/");

            // Only URLs starting with the registered redirect prefix are treated as the end of the
            // consent flow.
            if (url.startsWith("https://www.drivers-app.example/m/service/uber/redirect/")) {
                // Getting Auth Token
                final String authorizationToken = Uri.parse(url).getQueryParameter("code");
                // Under OAuth2, a denied consent returns an error parameter instead of code. The
                // method returns true here so the WebView does not load the redirect page.
                if (authorizationToken == null) {
                    Log.d("TAG","The user doesn't allow authorization.");
                    authFailure();
                    return true;
                }
                Timber.d("Auth token received");
                Log.d("TAG","Auth token received");

                // The token exchange is a network call and would throw
                // NetworkOnMainThreadException on the UI thread, so it runs on AsyncTask's serial
                // background executor.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exchanges the one-time code for access and refresh tokens. The
                            // stringified user id is passed as the credential's user identifier.
                            Credential credential = credentials.authenticate(authorizationToken,
                                    String.valueOf(prefs.getUserId()));
                            Log.d("AccessToken: %s","AccessToken received");
                            Log.d("RefreshToken: %s", "RefreshToken received");
                            Log.d("Expiration date: %s","Expiration date" + credential.getExpirationTimeMilliseconds());
                            activateUber(credential);
                        } catch (Exception e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,
                                            R.string.general_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

            }
            // For the redirect with a code, this still returns the default result, so the WebView
            // goes on loading that page while the exchange runs.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
