/*
 * Shows a web page named by the launching Intent, with a title, an optional promo banner and an
 * optional bottom area that opens a promo link in another app. onCreate inflates the layout and
 * hands off to initUI, which reads the "url", "promo_link", "track", "title" and "promo" extras. A
 * progress dialog is created in initUI and toggled through updateLoading. The promoLink field is
 * shared between initUI and the bottom area's click listener, which may rewrite it.
 */
package com.calleto.workers.special;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.util.AmayaWebClient;

public class SpecialDetailActivity extends SherpaActivity {
    /**
     * Null until initUI runs, which is why updateLoading checks it before use.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept as a field rather than a local so the click listener can store the scheme-prefixed link
     * back, and later clicks reuse it.
     */
    private String promoLink;
    private LinearLayout saleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        initUI();
    }

    private void initUI() {
        TextView txtTitle = (TextView) findViewById(R.id.html_title);
        findViewById(R.id.html_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shown before the load starts; right after loadUrl, updateLoading either shows it again
        // (track true) or dismisses it (track false).
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        WebView webView = (WebView) findViewById(R.id.webview);

        final String url = getIntent().getStringExtra("url");
        promoLink = getIntent().getStringExtra("promo_link");
        // Defaults to true when the extra is absent.
        boolean track = getIntent().getBooleanExtra("track", true);

        // Only tracked loads get these settings and the AmayaWebClient; otherwise the WebView
        // keeps its default settings and client.
        if (track) {
            final WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webView.setWebViewClient(new AmayaWebClient(this));
        }

        webView.loadUrl(url);
        updateLoading(track);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        txtTitle.setText(getIntent().getStringExtra("title"));
        saleView = (LinearLayout) findViewById(R.id.sale_layout);
        TextView saleText = (TextView) findViewById(R.id.txt_promo);

        String promo = getIntent().getStringExtra("promo");
        saleText.setText(promo);
        // Made visible first, then hidden when the promo text is null or empty.
        saleView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(promo)) {
            saleView.setVisibility(View.GONE);
        }

        LinearLayout leftBottomLay = (LinearLayout) findViewById(R.id.bottom_layout);
        leftBottomLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty link makes the click do nothing.
                if (!TextUtils.isEmpty(promoLink)) {
                    if (!(promoLink.startsWith("http://") || promoLink.startsWith("https://")))
                        promoLink = "http://" + promoLink;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoLink));
                    startActivity(intent);
                }
            }
        });
        leftBottomLay.setVisibility(View.VISIBLE);
        // Hidden under the same empty check the listener uses.
        if (TextUtils.isEmpty(promoLink))
            leftBottomLay.setVisibility(View.GONE);

    }

    /**
     * Does nothing once the activity is finishing or before the dialog exists; false dismisses
     * only a dialog that is currently showing.
     */
    public void updateLoading(boolean show) {
        if (!isFinishing() && progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
