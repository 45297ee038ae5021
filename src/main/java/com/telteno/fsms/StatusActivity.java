/*
 * Shows the browsing protection status screen: whether protection is on, which networks it uses
 * and when the last verification happened, all read from ApplicationSettings. The three text views
 * are filled right after the layout is inflated and again on every resume, so values changed on
 * other screens appear when the user comes back. Each update method looks its view up by id every
 * time and keeps no state of its own.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

import java.text.DateFormat;
import java.util.Date;

/**
 * A class for Status activity.
 */
public class StatusActivity extends BaseActivity {
    /** This value is a default last verification time. */
    private static final Date DEFAULT_LAST_VERIFICATION_TIME = new Date(0);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBannerSubTitle(R.string.BROWSING_PROTECTION_STATUS_LABEL);
        addBodyLayoutComponents();
    }

    @Override
    protected void onResume() {
        // Reading the settings again here shows changes made while another activity was in front;
        // on first launch this repeats the fill done in onCreate.
        super.onResume();
        updateBrowsingProtectionEnabledTextView();
        updateNetworkToUseTextView();
        updateLatestVerificationTimeTextView();
    }

    /**
     * Add body components which are relative to status screen.
     */
    private void addBodyLayoutComponents() {
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);

        // The content must be attached to bodyLayout before the updates below, which find their
        // text views by id in the activity.
        LayoutInflater.from(this).inflate(R.layout.fsms_status,
                                          bodyLayout);

        updateBrowsingProtectionEnabledTextView();
        updateNetworkToUseTextView();
        updateLatestVerificationTimeTextView();
    }

    /**
     * Update 'Browsing protection status' text view.
     */
    private void updateBrowsingProtectionEnabledTextView() {
        // Browsing protection status
        TextView browsingProtectionEnabledView
            = (TextView) findViewById(R.id.BROWSING_PROTECTION_STATUS_TEXTVIEW);
        boolean isBrowsingProtectionEnabled =
            RuntimeEngine.getApplicationSettings().getBrowsingProtectionEnabled();
        if (isBrowsingProtectionEnabled) {
            browsingProtectionEnabledView.setText(getString(R.string.ON));
        } else {
            browsingProtectionEnabledView.setText(getString(R.string.OFF));
        }
    }

    /**
     * Update the network to use text view according to current application settings.
     */
    private void updateNetworkToUseTextView() {
        // Network to use setting
        TextView networkToUseTextView =
            (TextView) findViewById(R.id.NETWORK_TO_USE_SETTING_TEXTVIEW);
        boolean isBrowsingProtectionEnabled =
            RuntimeEngine.getApplicationSettings().getBrowsingProtectionEnabled();
        // When protection is off, the network setting is not shown at all; only when it is on does
        // the stored network choice pick between the two labels.
        if (! isBrowsingProtectionEnabled) {
            networkToUseTextView.setText(getString(R.string.NONE_NETWORK_IS_USED));
        } else {
            // Any value other than ALL_OPERATORS is shown as own operator only.
            if (RuntimeEngine.getApplicationSettings().getNetworkToUse()
                    == ApplicationSettings.NetworkToUseType.ALL_OPERATORS) {
                networkToUseTextView.setText(getString(R.string.ALL_OPERATORS));
            } else {
                networkToUseTextView.setText(getString(R.string.OWN_OPERATOR_ONLY));
            }
        }
    }

    /**
     * Update the last verification date text view.
     */
    private void updateLatestVerificationTimeTextView() {
        // Last verification time
        TextView lastVerificationTimeTextView =
            (TextView) findViewById(R.id.LAST_VERIFICATION_TEXTVIEW);
        Date lastVerificationTime =
            RuntimeEngine.getApplicationSettings().getLastVerificationTime();

        // Date(0), the epoch, marks a time that was never set, so any stored time at or before it,
        // including negative ones, shows the never-verified text. Otherwise
        // DateFormat.getInstance() formats the time in the default locale's short date and time
        // style.
        if (lastVerificationTime.getTime()
                <= DEFAULT_LAST_VERIFICATION_TIME.getTime()) {
            // Last verification time is default value.
            // Never verify
            lastVerificationTimeTextView.setText(getString(R.string.NEVER_VERIFY));
        } else {
            // Set last verification time and date
            lastVerificationTimeTextView.setText(
                    DateFormat.getInstance().format(lastVerificationTime));
        }
    }
}
