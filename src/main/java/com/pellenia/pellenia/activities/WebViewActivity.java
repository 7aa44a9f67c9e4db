/*
 * Displays one web page inside the app. The caller passes the address and the screen title as
 * intent extras, and the page loads in an embedded WebView. Its tracking name is the fixed text
 * "WebView".
 */
package com.pellenia.pellenia.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellenia.pellenia.R;

/**
 * Shows the page at the "URL" extra, titled with the "TITLE" extra, such as the terms and
 * conditions.
 */
public class WebViewActivity extends ChildActivity {

    private static final String EXTRA_URL = "URL";
    private static final String EXTRA_TITLE = "TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // A missing TITLE extra passes a null title.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links and redirects open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loading starts asynchronously, after onCreate has returned.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "WebView";
    }
}
