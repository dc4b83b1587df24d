package com.calleto.workers;

import android.os.Bundle;

import com.calleto.workers.activity.HtmlActivity;

/**
 * The privacy policy page, shown like the other web pages of the app.
 */
public class PrivacyPolicyActivity extends HtmlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.privacy_policy_title))
                .putExtra("url", getString(R.string.privacy_policy_url))
                .putExtra("track", false);
        super.onCreate(savedInstanceState);
    }
}
