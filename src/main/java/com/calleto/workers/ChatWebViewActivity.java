package com.calleto.workers;

import android.os.Bundle;

import com.calleto.workers.activity.HtmlActivity;

/**
 * Opens a link of a feed post ("url") under the post's text ("content").
 */
public class ChatWebViewActivity extends HtmlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getIntent().getStringExtra("content"));
        super.onCreate(savedInstanceState);
    }
}
