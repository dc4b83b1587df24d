/*
 * Opens the insurance page inside HtmlActivity, with tracking left at its default.
 */
package com.calleto.workers.activity;

import android.os.Bundle;

import com.calleto.workers.R;

/**
 * The rideshare insurance offer of the Pro Tools tile (shown only when the server enables the
 * insurance section), as a web page.
 */
public class InsuranceActivity extends HtmlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go in before super.onCreate because that call reads them.
        getIntent().putExtra("title", getString(R.string.insurance_title))
                .putExtra("url", getString(R.string.insurance_url));
        super.onCreate(savedInstanceState);
    }
}
