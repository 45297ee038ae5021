/*
 * Shows the page named by the "QueryUrl" extra: a licence page from the assets, a learn-more page
 * or the web shop. Links open in the same view.
 */
package com.telteno.fsms;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoadWebviewActivity extends Activity {
    private static final String QUERY_URL = "QueryUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(QUERY_URL));
    }
}
