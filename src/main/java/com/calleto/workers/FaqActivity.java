/*
 * Shows the page at the faq_url string resource in a zoomable WebView with JavaScript on, under a
 * modal loading dialog until a page finishes. Links with http or https load inside the WebView,
 * while other schemes are handed to whichever installed app handles them, and the Done button
 * closes the screen.
 */
package com.calleto.workers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.calleto.workers.helpers.SherpaActivity;

public class FaqActivity extends SherpaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        final ProgressDialog progressDialog = ProgressDialog.show(FaqActivity.this, "", "Loading...", true);

        WebView faqWebView = (WebView) findViewById(R.id.faqWebView);
        faqWebView.getSettings().setSupportZoom(true);
        faqWebView.getSettings().setJavaScriptEnabled(true);
        faqWebView.getSettings().setBuiltInZoomControls(true);
        faqWebView.getSettings().setDisplayZoomControls(false);
        faqWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Avoids touching the dialog once the activity is closing; later page loads find
                // it already dismissed and skip it.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the web link itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; leave the page as it is.
                }
                // True tells the WebView not to load the link, whether or not an app was found to
                // open it.
                return true;
            }
        });
        faqWebView.loadUrl(getString(R.string.faq_url));

        Button btnDone = (Button) findViewById(R.id.faqDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
