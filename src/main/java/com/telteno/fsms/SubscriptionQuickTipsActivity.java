/*
 * Shows the subscription quick tips: it sets the banner subtitle, inflates the quick tips layout
 * into the BODY_LAYOUT container, and fills that layout's text view with the subscription tips
 * string. BODY_LAYOUT must already be in the view hierarchy when onCreate runs, because the lookup
 * result is used unchecked.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;

/**
 * This class shows different tips in subscription screen.
 */
public class SubscriptionQuickTipsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setBannerSubTitle(R.string.SUBSCRIPTION_QUICK_TIPS_TITLE);
		// Show quick tips for subscription screen
		RelativeLayout viewGroup = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);
		LayoutInflater.from(this).inflate(R.layout.fsms_browsing_protection_quick_tips, viewGroup);
		TextView textView = (TextView)findViewById(R.id.QUICK_TIPS_TEXT_VIEW);
		String tips = getResources().getString(R.string.SUBSCRIPTION_QUICK_TIPS);
		textView.setText(tips);
	}
}
