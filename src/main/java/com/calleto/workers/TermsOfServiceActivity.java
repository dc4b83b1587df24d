/*
 * Shows the terms of service page named by the tos_url string in a zoomable WebView, with a
 * progress dialog that closes when the page finishes loading. Web links stay in the WebView and
 * other schemes go to an outside app. The done button closes the screen, and resume and pause
 * report to the Facebook app events logger.
 */
package com.calleto.workers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;

public class TermsOfServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_service);

        final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true);
		WebView w = (WebView)findViewById(R.id.termsOfServiceWebView);
		w.getSettings().setSupportZoom(true);
	    w.getSettings().setBuiltInZoomControls(true);
	    // Pinch zoom stays available while the on-screen zoom buttons are hidden.
	    w.getSettings().setDisplayZoomControls(false);

		w.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url)
	        {
	            // Skips dismissing the dialog once the activity is finishing.
	            if (!isFinishing())
	            {
	                if (pd != null && pd.isShowing())
	                    pd.dismiss();
	            }
	        }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning false lets the WebView load http and https links itself.
				if (url.startsWith("http:") || url.startsWith("https:")){
					return false;
				}

				// Any other scheme, such as mailto: or tel:, is handed to whichever installed app
				// handles it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// No installed app handles this scheme; the link is ignored.
				}
				// True stops the WebView from loading the link, even when no app took it.
				return true;
			}
		});

		w.loadUrl(getString(R.string.tos_url));

		Button done = (Button)findViewById(R.id.termsOfServiceDone);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
