/*
 * Shows the server's bank-link page in a WebView and waits for it to redirect to the done address.
 * At that point it fetches the bank list again instead of loading the page. A non-empty list sends
 * the local "add_bank_success" broadcast, and the screen then closes. A failed fetch keeps the
 * screen open with a toast. The subscription for that fetch is dropped when the activity is
 * destroyed.
 */
package com.calleto.workers.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.bank.Bank;
import com.calleto.workers.network.Endpoints;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Connects a bank for earnings import through the server's bank-link page. When the page
 * redirects to its "done" address, the bank list is fetched again; a non-empty list sends the
 * local "add_bank_success" broadcast, which refreshes and closes the bank screens behind.
 */
public class BankConnectActivity extends SherpaActivity {
    /**
     * Both paths are resolved to full addresses by SherpaNetworkManager.getRequestUrl, so
     * DONE_PATH must stay the address the connect page redirects to when it finishes.
     */
    private static final String CONNECT_PATH = "/m/bank/connect/";
    private static final String DONE_PATH = "/m/bank/connect/done/";

    @Inject
    @Named("base")
    Endpoints endpoints;
    @Inject
    SharedPrefsHelper prefs;

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_connect);
        // Injection fills endpoints and prefs, which the code below and checkBanks use, so it must
        // come before the first use of either.
        SherpaApplication.getComponent().inject(this);

        findViewById(R.id.ic_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SherpaNetworkManager network = SherpaNetworkManager.getInstance(this);
        // Computed once, so the redirect check below compares against a fixed prefix for the life
        // of the screen.
        final String doneUrl = network.getRequestUrl(DONE_PATH);
        WebView webView = (WebView) findViewById(R.id.bank_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match, so the done address with a query string or further path still
                // counts. Returning true stops the WebView from loading it.
                if (url.startsWith(doneUrl)) {
                    checkBanks();
                    return true;
                }
                // Every other address loads normally inside the WebView.
                return false;
            }
        });
        // The credentials go in a form body, never in the address.
        String body = "userId=" + prefs.getUserId() + "&apiKey=" + Uri.encode(prefs.getApiKey());
        // postUrl sends the body as a form POST, and the encoded body is plain ASCII, so getBytes
        // yields the same bytes under the usual charsets.
        webView.postUrl(network.getRequestUrl(CONNECT_PATH), body.getBytes());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late bank-list reply from calling finish or showing a toast after
        // the activity is gone.
        if (subscription != null) subscription.unsubscribe();
    }

    private void checkBanks() {
        // The fetch runs on an IO thread, and its result is delivered on the main thread, where
        // the broadcast, finish and toast must run.
        subscription = endpoints.requestBanks(prefs.getUserId(), prefs.getApiKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Bank>>() {
                    @Override
                    public void call(List<Bank> banks) {
                        // A null or empty list closes the screen without the broadcast, so the
                        // screens behind are not refreshed.
                        if (banks != null && !banks.isEmpty()) {
                            LocalBroadcastManager.getInstance(BankConnectActivity.this)
                                    .sendBroadcast(new Intent("add_bank_success"));
                        }
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error after the screen has started finishing is dropped. Otherwise
                        // the screen stays open so the user can retry through the page.
                        if (isFinishing()) return;
                        Toast.makeText(BankConnectActivity.this, Utils.isNetworkError(throwable)
                                ? R.string.error_no_network_connection : R.string.general_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
