/*
 * Shows the anti-theft quick tips in the body. It reuses the browsing-protection quick tips layout
 * and replaces the content of its text view with the anti-theft tips string.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;

/*******************************************************************************
 * Quick tips for Anti-Theft
 ******************************************************************************/

public class AntiTheftQuickTipsActivity extends BaseActivity {
    // Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setBannerSubTitle(R.string.ANTITHEFT_QUICK_TIPS_TITLE);
        
        // Text view containing the quick tips
        RelativeLayout aBodyLayout = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);
        // The layout is attached to the body container, so QUICK_TIPS_TEXT_VIEW can then be found
        // through the activity.
        LayoutInflater.from(this).inflate(R.layout.fsms_browsing_protection_quick_tips, aBodyLayout);
        TextView aQuickTips = (TextView)findViewById(R.id.QUICK_TIPS_TEXT_VIEW);
        String aTips = getResources().getString(R.string.ANTITHEFT_QUICK_TIPS);
        aQuickTips.setText(aTips);
    }
}
