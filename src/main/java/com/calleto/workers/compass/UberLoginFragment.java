/*
 * Connects a driver's Uber account: connect_uber loads the OAuth consent page in a WebView,
 * UberWebViewClient catches the redirect carrying the authorization code, exchanges it for a
 * Credential off the main thread, and activateUber sends the tokens to the backend. On success the
 * user is marked signed in and routed by waitlist status to WaitingListFragment, OverviewFragment
 * or CompassFragment, and an already signed-in user is routed the same way on creation. All
 * backend calls share one CompositeSubscription that onDestroy cancels.
 */
package com.calleto.workers.compass;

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
import com.calleto.workers.databinding.ActivityUberLoginBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.network.UberActivateResult;
import com.calleto.workers.models.network.WaitListStatusResult;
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

public class UberLoginFragment extends Fragment implements View.OnClickListener {
    @Inject @Named("base") Endpoints endpoints;
    @Inject @Named("heatmap") Endpoints heatmap;
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;
    @Inject SessionConfiguration config;

    private ActivityUberLoginBinding binding;
    /**
     * Collects every backend subscription so onDestroy can cancel them together; once
     * unsubscribed, any subscription added later is cancelled at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private OAuth2Credentials credentials;
    /**
     * Kept after the first connect click so authFailure can reload the same consent page; it stays
     * null until then.
     */
    private String authorizationUrl;
    private Activity activity;


    @Override
    public void onAttach(Context context) {
        // The cast assumes the host is an Activity; any other context throws ClassCastException
        // here.
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_uber_login,
                container, false);
        binding.setFragment(this);

        // The client watches for the OAuth redirect URL
        binding.webView.getSettings().setJavaScriptEnabled(true); // Enable Javascript
        // Without this client the redirect would just load as a page and the code would never be
        // read.
        binding.webView.setWebViewClient(new UberWebViewClient());

        // Parsed as HTML so markup in the string resource is shown styled, not as literal tags.
        binding.notUberDriver.setText(Html.fromHtml(getString(R.string.not_uber_driver)));
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SherpaApplication.getComponent().inject(this);
        helper.trackScreen("Uber Login Screen");
        // A user who already finished sign-in skips this screen: waitlisted users go to
        // WaitingListFragment, others on to the compass or overview. The lines below still run, so
        // credentials are built either way.
        if (prefs.getUberSignedIn()) {
            if (prefs.getWaitingList()) {
                goToWaitingList();
            } else {
                goToMainActivity();
            }
        }
        Timber.d(Scope.toStandardString(config.getScopes()));
        credentials = new OAuth2Credentials.Builder().setSessionConfiguration(config).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending backend calls so their callbacks never run against a destroyed
        // fragment's views and fragment manager.
        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_uber:
                Amplitude.getInstance().logEvent("Login_Uber_Clicked");
                enableWebView(true);
                try {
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
     * Fires the access request and opens the mail chooser without waiting: the chooser opens even
     * if the request is still running or ends in error.
     */
    private void sendEmail() {
        // The user id is passed twice, as in every endpoint call here; retry(3) below resubscribes
        // after each error up to three times, so at most four attempts are made.
        final int id = prefs.getUserId();

        // async call that informs us that a driver wants to request Compass access
        subscriptions.add(endpoints.requestCompassAccess(id, prefs.getApiKey(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // the response is ignored
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // errors are ignored; the email intent is still opened
                    }
                }));

        //Lastly, open the email intent
        final Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "hello@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.not_driver_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.not_driver_email_content));
        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_app)));

    }

    private void enableWebView(boolean condition) {
        if(condition){
            binding.icons.setVisibility(View.GONE);
            binding.buttonLayout.setVisibility(View.GONE);
            binding.webView.setVisibility(View.VISIBLE);
        }else{
            binding.webView.setVisibility(View.GONE);
            binding.icons.setVisibility(View.VISIBLE);
            binding.buttonLayout.setVisibility(View.VISIBLE);
        }
    }


    private void authSuccess(int id) {
        // Set before the status is known, so even if the waitlist call fails, the next onCreate
        // treats the user as signed in and routes them.
        prefs.setUberSignedIn(true);
        // subscribeOn places the request on the io scheduler wherever it appears in the chain;
        // observeOn delivers the result to the main thread, where the handlers change fragments.
        subscriptions.add(
                endpoints.getWaitlistStatus(id, prefs.getApiKey(), id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onWaitListSuccess, onWaitListFailure));

        //Analytics
        Amplitude.getInstance().logEvent("Login_Uber_Succeed");
    }

    /**
     * On the waitlist, the user goes to WaitingListFragment with the stored flag left as it is;
     * otherwise the flag is cleared before moving on to the compass or overview.
     */
    private Action1<WaitListStatusResult> onWaitListSuccess = new Action1<WaitListStatusResult>() {
        @Override
        public void call(WaitListStatusResult waitListStatusResult) {
            if (waitListStatusResult.isOnWaitingList()) {
                goToWaitingList();
            } else {
                prefs.setWaitingList(false);
                goToMainActivity();
            }
        }
    };

    /**
     * Any error also lands on WaitingListFragment, which asks for the status again when its view
     * is created, so a failed check is retried there.
     */
    private Action1<Throwable> onWaitListFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            goToWaitingList();
        }
    };

    /**
     * Called on the main thread from the web client when the redirect has no code; reloads the
     * stored consent URL so the user can grant access again.
     */
    private void authFailure() {
        Toast.makeText(activity, "Please allow Uber permissions", Toast.LENGTH_SHORT).show();
        binding.webView.loadUrl(authorizationUrl);
    }

    /**
     * Runs on the background thread of the token exchange; subscribeOn and observeOn move the
     * request to io and the result handling to the main thread, so its toasts and authSuccess run
     * on the UI thread.
     */
    private void activateUber(Credential credential) {
        final int id = prefs.getUserId();
        subscriptions.add(endpoints.activateUber(id, prefs.getApiKey(), credential.getAccessToken(),
                credential.getRefreshToken(), credential.getExpirationTimeMilliseconds(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UberActivateResult>() {
                               @Override
                               public void call(UberActivateResult uberActivateResult) {
                                   // Both flags must be true to count as success; any other
                                   // combination, say activated but not valid, shows the error
                                   // toast and logs the result.
                                   if (uberActivateResult.isActivated() &&
                                           uberActivateResult.isValid()) {
                                       authSuccess(id);
                                   } else {
                                       Toast.makeText(activity, "Something went wrong",
                                               Toast.LENGTH_SHORT).show();
                                       Timber.d("Failure");
                                       Timber.d(uberActivateResult.toString());

                                       //Analytics
                                       Amplitude.getInstance().logEvent("Login_Uber_Failed");
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   Toast.makeText(activity, "Something went wrong",
                                           Toast.LENGTH_SHORT)
                                           .show();
                                   Timber.d("Failure");
                                   Timber.d(throwable.getMessage());
                                   if (throwable instanceof HttpException) {
                                       try {
                                           Timber.d("Cause: %s",
                                                   ((HttpException) throwable).response()
                                                           .errorBody().string());
                                       } catch (IOException e) {
                                           e.printStackTrace();
                                       }
                                   }

                                   //Analytics
                                   Amplitude.getInstance().logEvent("Login_Uber_Failed");
                               }
                           }
                ));
    }

    private void goToWaitingList() {
        getFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                new WaitingListFragment()).commit();
    }

    /**
     * Chooses by the overview flag: a user who has not pressed got_it on OverviewFragment sees it
     * first, later visits go straight to CompassFragment.
     */
    private void goToMainActivity() {
        if (prefs.getOverviewComplete()) {
            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                    new CompassFragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                    new OverviewFragment()).commit();
        }
    }

    private class UberWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("URL: %s", url);
            final String redirectURL = "https://www.drivers-app.example/m/service/uber/redirect/";
            Timber.d("Redirect url: %s", redirectURL);
            if (url.startsWith(redirectURL)) {
                final Uri uri = Uri.parse(url);
                //Get the auth token from the URI
                final String authorizationToken = uri.getQueryParameter("code");
                // A redirect without a code parameter is treated as a refusal; returning true
                // keeps the web view from loading the redirect page.
                if (authorizationToken == null) {
                    Timber.d("The user doesn't allow authorization.");
                    authFailure();
                    return true;
                }
                Timber.d("Auth token received");
                // The exchange does network I/O, so it runs on AsyncTask's shared background
                // executor rather than the main thread that calls this method.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Swaps the one-time code for access and refresh tokens, with the user
                            // id as text as the second argument.
                            final Credential credential = credentials.authenticate(
                                    authorizationToken, String.valueOf(prefs.getUserId()));
                            Timber.d("AccessToken received");
                            Timber.d("RefreshToken received");
                            Timber.d("Expiration date: %s",
                                    credential.getExpirationTimeMilliseconds());
                            activateUber(credential);
                        } catch (Exception e) {
                            // Any failure, network or otherwise, hops back to the main thread to
                            // toast and bring back the buttons so the user can try again.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, R.string.general_error,
                                            Toast.LENGTH_SHORT).show();
                                    enableWebView(false);
                                }
                            });
                        }
                    }
                });
            }
            // For the redirect with a code and for every other URL, the default result of false
            // lets the web view load the page itself while the exchange runs in the background.
            return super.shouldOverrideUrlLoading(view,url);
        }
    }
}
