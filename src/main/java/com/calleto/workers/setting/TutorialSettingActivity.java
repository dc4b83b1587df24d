/*
 * Shows a tutorial page in a WebView, taking its URL from a string resource and showing a loading
 * dialog meanwhile. The dialog appears before loading starts, and the client's onPageFinished
 * closes it. Links whose scheme is neither http nor https are handed to other apps instead of
 * being loaded in the WebView.
 */
package com.calleto.workers.setting;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calleto.workers.R;
import com.calleto.workers.helpers.SherpaActivity;

public class TutorialSettingActivity extends SherpaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tutorial);

        ((ImageView)findViewById(R.id.ic_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Indeterminate dialog with an empty title; it stays up until onPageFinished closes it.
        final ProgressDialog pd = ProgressDialog.show(TutorialSettingActivity.this, "", "Loading...", true);
        WebView wv = (WebView) findViewById(R.id.tutorialWebView);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on, while the on-screen zoom buttons are hidden.
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, so the isShowing check stops later calls
                // from dismissing again. Nothing is done once the activity is finishing.
                if (!isFinishing()) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    //hand non-web links to another app
                    Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme; the link is ignored.
                    }
                    // Returning true keeps the WebView from loading the link itself, whether or
                    // not an app took it.
                    return true;
                }
                // http and https links load inside the WebView.
                return false;
            }
        });
        wv.loadUrl(getString(R.string.tutorial_url));
    }
}
