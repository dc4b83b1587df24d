/*
 * Routes WebView navigation. The first http or https link is allowed to load in the WebView, while
 * later web links and tel, sms, mailto and geo links are handed to other apps through ACTION_VIEW
 * intents, with each hand-off logged to Amplitude. When a page finishes loading, it turns off the
 * loading state on the two hosting activity types it knows.
 */
package com.calleto.workers.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amplitude.api.Amplitude;
import com.calleto.workers.activity.HtmlActivity;
import com.calleto.workers.special.SpecialDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AmayaWebClient extends WebViewClient {
    /**
     * Starts true and is cleared by the first http or https URL seen. A first tel or mailto link
     * does not clear it.
     */
    private boolean inited;
    private Activity activity;

    public AmayaWebClient(Activity activity) {
        this.activity = activity;
        this.inited = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("https:") || url.startsWith("http:")) {
            if (inited) {
                inited = false;
                // Only this first web URL stays inside the WebView; every later one is tried as an
                // external intent.
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // If no app can open the link, control falls through to the default handling
                // below.
                if (jump(url)) {
                    return true;
                }
            }
        } else if (url.startsWith("tel:")
                || url.startsWith("geo:0,0?q=")
                || url.startsWith("sms:")
                || url.startsWith("mailto:")) {
            if (jump(url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returns true only when startActivity succeeds. The Amplitude event is logged only after a
     * successful launch.
     */
    private boolean jump(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            JSONObject properties = new JSONObject();
            try {
                properties.put("url", url);
            } catch (JSONException e) {
                // A failed property put is only printed; the event is still logged, possibly
                // without the url property.
                e.printStackTrace();
            }
            Amplitude.getInstance().logEvent("Fetch_Clicked", properties);
            return true;
        } catch (ActivityNotFoundException anf) {
            // Returning false lets shouldOverrideUrlLoading fall back to the default behaviour.
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Skips the UI update once the activity is finishing, because it may already be tearing
        // down.
        if (activity.isFinishing()) {
            return;
        }
        // The two checks are independent, so an activity that matches both types gets both calls.
        if (activity instanceof SpecialDetailActivity) {
            ((SpecialDetailActivity)activity).updateLoading(false);
        }
        if (activity instanceof HtmlActivity) {
            ((HtmlActivity)activity).updateLoading(false);
        }
    }
}
