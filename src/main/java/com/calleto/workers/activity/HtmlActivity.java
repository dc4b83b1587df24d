/*
 * Opens a web page under a title bar whose back button finishes the activity. onCreate shows an
 * indeterminate progress dialog before it starts the load, then installs the web client that later
 * calls updateLoading, so the dialog already exists when that call comes.
 */
package com.calleto.workers.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.util.AmayaWebClient;

/**
 * Shows the page of the "url" extra under the "title" extra. With "track" (default true) the
 * page gets JavaScript and storage. AmayaWebClient hands outside links to other apps and ends the
 * loading state when the page finishes, whatever "track" is.
 */
public class HtmlActivity extends SherpaActivity {
    /**
     * Created once in onCreate and null before that, which updateLoading tolerates.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        ((TextView) findViewById(R.id.html_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.html_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        WebView webView = (WebView) findViewById(R.id.webview);
        // WebView starts with JavaScript off, so with track false the page loads without scripts,
        // DOM storage or database storage.
        if (getIntent().getBooleanExtra("track", true)) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
        }
        webView.setWebViewClient(new AmayaWebClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Called by AmayaWebClient when a page finishes. Does nothing once the activity is finishing.
     */
    public void updateLoading(boolean show) {
        // Calls that arrive after finish(), such as a page ending after the back button was
        // tapped, are dropped and never touch the closing activity's dialog.
        if (!isFinishing() && progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
