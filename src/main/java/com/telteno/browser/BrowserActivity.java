/*
 * The protected web browser: an address field over a WebView. Every page, typed or followed,
 * goes through browsing protection first, which returns the URL to load: the page itself or the
 * block page. Opened before the product is activated, it sends the user through licensing and
 * activation, and MainActivity brings the browser back afterwards.
 */
package com.telteno.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.core.RuntimeEngine;
import com.telteno.fsms.MainActivity;

public class BrowserActivity extends Activity {
    private static final String DEFAULT_SCHEME = "http://";
    /** The app's own pages, such as the block page, whose address the field does not show. */
    private static final String APP_PAGES = "file:///android_asset/";

    private EditText mUrlField;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RuntimeEngine.getSubscriptionManager().isActivated()) {
            RuntimeEngine.setStartBrowser(true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.browser_activity_layout);
        mUrlField = (EditText) findViewById(R.id.url);
        mWebView = (WebView) findViewById(R.id.webview);
        BrowserSettings.getInstance().attach(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(url);
                return true;
            }
        });
        mUrlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                loadUrl(view.getText().toString().trim());
                return true;
            }
        });
        if (getIntent().getData() != null) {
            loadUrl(getIntent().getDataString());
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            BrowserSettings.getInstance().detach(mWebView);
        }
        super.onDestroy();
    }

    /**
     * Loads what browsing protection makes of the URL: the page, the block page or the page that a
     * choice on the block page leads to. An address typed without a scheme is taken as http.
     */
    private void loadUrl(String url) {
        if (url.length() == 0) {
            return;
        }
        if (!url.contains(":")) {
            url = DEFAULT_SCHEME + url;
        }
        String page = RuntimeEngine.getBrowsingProtection().processUrl(url);
        mUrlField.setText(page.startsWith(APP_PAGES) ? url : page);
        mWebView.loadUrl(page);
    }
}
