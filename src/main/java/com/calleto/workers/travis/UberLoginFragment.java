/*
 * Hosts the Uber sign-in flow in a WebView and registers the resulting tokens with the app's
 * backend. A connect click swaps the buttons for the WebView and loads the OAuth authorization URL
 * built from the injected session configuration. UberWebViewClient watches for the redirect, pulls
 * out the authorization code and exchanges it for a credential on a background thread.
 * activateUber then posts the tokens to the base endpoints, and a successful activation marks the
 * user as signed in and calls the optional AfterUberAuthSuccess listener. All Rx requests share
 * one CompositeSubscription, which is unsubscribed in onDestroy.
 */
package com.calleto.workers.travis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.api.client.auth.oauth2.Credential;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.databinding.ActivityUberLoginTravisBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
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

public class UberLoginFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Set in onCreateView; every method that touches views assumes the view has already been
     * created.
     */
    private ActivityUberLoginTravisBinding binding;
    /**
     * Captured in onAttach and used as the Context for toasts and for posting back to the UI
     * thread from the token exchange.
     */
    private Activity activity;
    /**
     * Holds every Rx request started here so onDestroy can cancel them together; once it is
     * unsubscribed, any later add is unsubscribed at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Optional callback run once sign-in is known to be complete; may be null.
     */
    private AfterUberAuthSuccess afterUberAuthSuccess;

    /**
     * Package-visible so the members injector in this package can assign them; they are filled by
     * inject() in onCreate, so none may be used before then.
     */
    @Inject @Named("base") Endpoints endpoints;
    @Inject @Named("heatmap") Endpoints heatmap;
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;
    @Inject SessionConfiguration config;

    /**
     * Built in onCreate; produces the authorization URL and later exchanges the returned code for
     * tokens.
     */
    private OAuth2Credentials credentials;
    /**
     * Kept from the connect click so authFailure can reload the same consent page.
     */
    private String authorizationUrl;

    @Override
    public void onAttach(Context context) {
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_uber_login_travis, container, false);
        binding.setFragment(this);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new UberWebViewClient());

        binding.notUberDriver.setText(Html.fromHtml(getString(R.string.not_uber_driver)));

        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come first, because prefs, helper and config are all used below.
        SherpaApplication.getComponent().inject(this);
        helper.trackScreen("Uber Login Screen");

        // A stored sign-in notifies the listener at once, but only if setAfterUberAuthSuccess was
        // called before the fragment was created, since this check is made only here.
        if (prefs.getUberSignedIn() && afterUberAuthSuccess != null) {
            afterUberAuthSuccess.doSome();
        }

        Timber.d(Scope.toStandardString(config.getScopes()));

        credentials = new OAuth2Credentials.Builder()
                .setSessionConfiguration(config)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending backend calls so their callbacks cannot touch views or the activity
        // after destruction.
        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_uber:
                Amplitude.getInstance().logEvent("Login_Uber_Clicked");
                // The WebView is shown first, and the buttons stay hidden until
                // enableWebView(false) is called.
                enableWebView(true);
                try {
                    // Building the URL can throw UnsupportedEncodingException; that is only
                    // printed, and authorizationUrl keeps its earlier value.
                    authorizationUrl = credentials.getAuthorizationUrl();
                    Timber.d(authorizationUrl);
                    binding.webView.loadUrl(authorizationUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.not_uber_driver:
                helper.notUberDriver();
                sendEmail();
                Amplitude.getInstance().logEvent("Email_To_Unlock_Compass");
                break;
        }
    }

    /**
     * Asks the backend for access for the current user and, without waiting for that reply, opens
     * an email chooser with a prefilled subject and body.
     */
    private void sendEmail() {
        final int userId = prefs.getUserId();

        // The user id fills two of the endpoint's arguments. retry(3) resubscribes after each
        // error, giving at most four attempts, and both outcomes go to empty actions, so a final
        // error is not thrown.
        subscriptions.add(endpoints.requestCompassAccess( userId, prefs.getApiKey(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {}
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {}
                })
        );

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "hello@workers-app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.not_driver_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.not_driver_email_content));
        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_app)));
    }

    /**
     * Swaps between the sign-in WebView and the icon and button layouts; after any call exactly
     * one of the two sides is visible.
     */
    private void enableWebView(boolean enabled) {
        if (enabled) {
            binding.icons.setVisibility(View.GONE);
            binding.buttonLayout.setVisibility(View.GONE);
            binding.webView.setVisibility(View.VISIBLE);
        } else {
            binding.webView.setVisibility(View.GONE);
            binding.icons.setVisibility(View.VISIBLE);
            binding.buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the sign-in before notifying the listener, so a listener that reads prefs already
     * sees the user as signed in.
     */
    private void authSuccess(int userId) {
        prefs.setUberSignedIn(true);

        if (afterUberAuthSuccess != null) {
            afterUberAuthSuccess.doSome();
        }
        Amplitude.getInstance().logEvent("Login_Uber_Succeed");
    }

    /**
     * Runs when the redirect carries no code; it shows a hint and reloads the consent page from
     * the URL saved by the connect click.
     */
    private void authFailure() {
        Toast.makeText(activity, "Please allow Uber permissions", Toast.LENGTH_SHORT).show();
        binding.webView.loadUrl(authorizationUrl);
    }

    /**
     * Sends the access token, refresh token and expiry time to the backend. It is called from the
     * token-exchange background task, so subscribeOn moves the request to the IO scheduler and
     * observeOn brings both callbacks back to the main thread, where they may show toasts and
     * touch state.
     */
    private void activateUber(Credential credential) {
        final int userId = prefs.getUserId();
        subscriptions.add(
            endpoints.activateUber(userId, prefs.getApiKey(), credential.getAccessToken(),
                    credential.getRefreshToken(), credential.getExpirationTimeMilliseconds(),
                    userId )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UberActivateResult>() {
                        @Override
                        public void call(UberActivateResult result) {
                            // Sign-in counts as done only when the backend reports the account
                            // both activated and valid; any other combination takes the failure
                            // branch.
                            if (result.isActivated() && result.isValid()) {
                                authSuccess(userId);
                            } else {
                                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                                Timber.d("Failure");
                                Timber.d(result.toString());
                                Amplitude.getInstance().logEvent("Login_Uber_Failed");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            Timber.d("Failure");
                            Timber.d(t.getMessage());
                            // For HTTP errors the response body is read and logged to show the
                            // server's reason; reading it can throw IOException, which is only
                            // printed.
                            if (t instanceof HttpException) {
                                try {
                                    Timber.d("Cause: %s",
                                            ((HttpException) t).response().errorBody().string());
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                            Amplitude.getInstance().logEvent("Login_Uber_Failed");
                        }
                    })
        );
    }

    /**
     * Passing null turns notifications off. For the stored sign-in check in onCreate to reach the
     * listener, this must be called before the fragment is created.
     */
    public void setAfterUberAuthSuccess(@Nullable AfterUberAuthSuccess afterUberAuthSuccess) {
        this.afterUberAuthSuccess = afterUberAuthSuccess;
    }

    public interface AfterUberAuthSuccess {
        void doSome();
    }

    /**
     * Intercepts navigation in the sign-in WebView to catch the redirect that carries the
     * authorization code.
     */
    private class UberWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("URL: %s", url);
            Timber.d("Redirect url: %s", "https://www.drivers-app.example/m/service/uber/redirect/");
            // If user comes back to the app
            if (url.startsWith("https://www.drivers-app.example/m/service/uber/redirect/")) {
                Uri uri = Uri.parse(url);
                // getQueryParameter returns null when the redirect has no code parameter, which is
                // taken as a refusal.
                final String authorizationToken = uri.getQueryParameter("code");

                // The user doesn't allow authorization.
                if (authorizationToken == null) {
                    Timber.d("The user doesn't allow authorization.");
                    authFailure();
                    return true;
                }
                Timber.d("Auth token received");

                // From the authorization code, get access token and refresh token
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Credential credential = credentials.authenticate(
                                    authorizationToken,
                                    String.valueOf(prefs.getUserId()));
                            Timber.d("AccessToken received");
                            Timber.d("RefreshToken received");
                            Timber.d( "Expiration date: %s", credential.getExpirationTimeMilliseconds());
                            activateUber(credential);
                        } catch (Exception e) {
                            // Toasts and view changes must run on the UI thread, hence the post
                            // back to the activity; hiding the WebView lets the user try the
                            // connect button again.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, R.string.general_error, Toast.LENGTH_SHORT).show();
                                    enableWebView(false);

                                }
                            });
                        }
                    }
                });

            }
            // After the exchange starts, the redirect still falls through to the default handling,
            // which returns false, so the WebView goes on loading the URL.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
