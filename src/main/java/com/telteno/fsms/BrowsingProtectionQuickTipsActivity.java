/*
 * Shows a quick-tips page for browsing protection inside the full frame with a body area, filling
 * a formatted text with the product and browser names.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;

public class BrowsingProtectionQuickTipsActivity extends BaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The one-argument onCreate inflates the frame with a body, so BANNER_TEXT_VIEW and
		// BODY_LAYOUT exist below.
		super.onCreate(savedInstanceState);

		TextView banner = (TextView) findViewById(R.id.BANNER_TEXT_VIEW);
		banner.setText(R.string.BROWSING_PROTECTION_QUICK_TIPS_TITLE);

		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);
		// Passing the body as root attaches the inflated tips to it, which lets the next lookup
		// find QUICK_TIPS_TEXT_VIEW.
		LayoutInflater.from(this).inflate(R.layout.fsms_browsing_protection_quick_tips, layoutBody);

		TextView quickTips = (TextView) findViewById(R.id.QUICK_TIPS_TEXT_VIEW);
		String productNameCap = getResources().getString(R.string.PRODUCT_NAME_SHORT_CAP);
		String productNameSentenceCase = getResources().getString(R.string.PRODUCT_NAME_SHORT_SENTENCE_CASE);
		String browserName = getResources().getString(R.string.BROWSER_NAME);
		String quickTipsText = getResources().getString(R.string.BROWSING_PROTECTION_QUICK_TIPS, productNameCap, productNameSentenceCase, browserName);
		quickTips.setText(quickTipsText);
    }
}
