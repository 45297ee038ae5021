/*
 * Makes the app's protected browser the preferred handler of web links.
 */
package com.telteno.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.BrowserActivity;

/**
 * Asks AntiTheft.setPreferredActivity to make BrowserActivity the preferred handler. It passes a
 * sample ACTION_VIEW intent in the BROWSABLE category for an address with the http scheme, plus a
 * matching filter of VIEW with the DEFAULT and BROWSABLE categories. The filter names only the
 * http scheme.
 */
public class PreferredActivityHelper {
    private static final String WEB_LINK = "http://";

    public static void setBrowserActivityAsPreferred(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        AntiTheft.setPreferredActivity(new ComponentName(context, BrowserActivity.class), intent, filter);
    }

    private PreferredActivityHelper() {
    }
}
