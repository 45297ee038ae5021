/*
 * The protected browser's settings and stored web data. The browser attaches its WebView while it
 * is open; the clear and reset calls, which may come from a worker thread (a remote wipe), remove
 * what their names say from the WebView's stores and from the open WebView on the main thread.
 */
package com.telteno.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.io.File;

public class BrowserSettings {
    private static BrowserSettings sInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView = null;

    public static synchronized BrowserSettings getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserSettings();
        }
        return sInstance;
    }

    /**
     * Gives the browser's WebView the default settings and keeps it for the clear calls.
     */
    synchronized void attach(WebView webView) {
        mWebView = webView;
        applyDefaults(webView.getSettings());
    }

    synchronized void detach(WebView webView) {
        if (mWebView == webView) {
            mWebView = null;
        }
    }

    public void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        WebStorage.getInstance().deleteAllData();
        onOpenWebView(new WebViewTask() {
            public void run(WebView webView) {
                webView.clearCache(true);
            }
        });
    }

    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void clearHistory(Context context) {
        onOpenWebView(new WebViewTask() {
            public void run(WebView webView) {
                webView.clearHistory();
            }
        });
    }

    public void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public void clearPasswords(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }

    public void resetDefaultPreferences(Context context) {
        onOpenWebView(new WebViewTask() {
            public void run(WebView webView) {
                applyDefaults(webView.getSettings());
            }
        });
    }

    private static void applyDefaults(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
    }

    private interface WebViewTask {
        void run(WebView webView);
    }

    private synchronized void onOpenWebView(final WebViewTask task) {
        final WebView webView = mWebView;
        if (webView != null) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    task.run(webView);
                }
            });
        }
    }

    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
