/*
 * Shows browsing-protection counts of verified and blocked websites, both for today and for all
 * time, and lets the user reset them. Today's values come from the browsing protection object and
 * the all-time values from ApplicationSettings; each is written as its label, a space and the
 * count. The four text view fields are looked up once in onCreate and rewritten on every resume
 * and after every reset.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

/**
 * A class for Statistics activity.
 *
 */
public class StatisticsActivity extends BaseActivity {

    // Members
    private TextView mTodayAllowText = null;
    private TextView mTodayBlockText = null;
    private TextView mAllowText      = null;
    private TextView mBlockText      = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBannerSubTitle(R.string.CAROUSEL_STATISTICS_LABEL);
        addBodyLayoutComponents();
        addBottomLayoutComponents();
    }

    @Override
    protected void onResume() {
        // Refreshing here rather than only in onCreate picks up counts that changed while another
        // screen was in front. The fields are already set because onCreate always runs before the
        // first onResume.
        updateStatisticsView();
        super.onResume();
    }
    /**
     * Add body components which are relative to statistics screen.
     */
    private void addBodyLayoutComponents() {
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);

        // Inflating into bodyLayout attaches the content at once, so the four lookups below find
        // their views.
        LayoutInflater.from(this).inflate(R.layout.fsms_statistics,
                                          bodyLayout);

        mTodayAllowText = (TextView) findViewById(R.id.TODAY_VERIFIED_WEBSITES_TEXTVIEW);
        mTodayBlockText = (TextView) findViewById(R.id.TODAY_BLOCKED_WEBSITES_TEXTVIEW);
        mAllowText      = (TextView) findViewById(R.id.ALL_TIME_VERIFIED_WEBSITES_TEXTVIEW);
        mBlockText      = (TextView) findViewById(R.id.ALL_TIME_BLOCKED_WEBSITES_TEXTVIEW);
    }

    /**
     * Added bottom layout components which are relative to this screen.
     */
    private void addBottomLayoutComponents() {
        RelativeLayout bottomRelativeLayout = (RelativeLayout) findViewById(R.id.BOTTOM_LAYOUT);

        View layout = LayoutInflater.from(this).inflate(R.layout.fsms_bottom_two_button,
                                                        null);
        bottomRelativeLayout.addView(layout);

        // Clear button creation
        Button clearButton = (Button) findViewById(R.id.BOTTOM_OK_BUTTON);
        // Only the OK button of the two-button layout is wired up here, relabelled as the reset
        // button.
        clearButton.setText(R.string.RESET);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view is redrawn straight after resetting, since no resume happens while the
                // screen stays in front.
                resetStatistics();
                updateStatisticsView();
            }
        });
    }

    /**
     * Update statistic screen with a valid data.
     */
    private void updateStatisticsView() {
        String blockedWebsite;
        String websiteVerified;

        // Add 'Verified Websites' label to the text view for allowed sites statistics
        websiteVerified = getString(R.string.VERIFIED_WEBSITES_LABEL) + " "
                        + RuntimeEngine.getBrowsingProtection().getDailyAllowedCount();
        // For example, a daily allowed count of 5 makes this view read the verified label followed
        // by " 5".
        mTodayAllowText.setText(websiteVerified);

        // Add 'Blocked Websites' label to the text view for blocked sites statistics
        blockedWebsite = getString(R.string.BLOCKED_WEBSITES_LABEL) + " "
                       + RuntimeEngine.getBrowsingProtection().getDailyBlockedCount();
        mTodayBlockText.setText(blockedWebsite);

        // Add 'Verified Websites' label for all time verified website.
        ApplicationSettings appSettings = RuntimeEngine.getApplicationSettings();
        websiteVerified = getString(R.string.VERIFIED_WEBSITES_LABEL) + " "
                        + appSettings.getAllowedSiteCount();
        mAllowText.setText(websiteVerified);

        // Add 'Blocked Websites' label for all time blocked website.
        blockedWebsite = getString(R.string.BLOCKED_WEBSITES_LABEL) + " "
                       + appSettings.getBlockedSiteCount();

        mBlockText.setText(blockedWebsite);
    }

    /**
     * Reset of statistics values.
     */
    private void resetStatistics() {
        // Reset daily counters.
        RuntimeEngine.getBrowsingProtection().resetDailyCounter(true);

        // Reset covers the all-time counters kept in ApplicationSettings as well as the daily
        // ones.
        RuntimeEngine.getApplicationSettings().resetAllowedSiteCount();
        RuntimeEngine.getApplicationSettings().resetBlockedSiteCount();
    }


}
