/*
 * Anti-theft status page showing whether remote anti-theft is on, when the device was last locked,
 * and when the SIM last changed. The three values are written right after the layout is inflated
 * in onCreate and again on every onResume, so changes made elsewhere appear when the user returns.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.R;

import java.text.DateFormat;
import java.util.Date;

/*******************************************************************************
 * AntiTheft Status
 ******************************************************************************/
public class AntiTheftStatusActivity extends BaseActivity {
	// Member properties
    private static final Date DEFAULT_LAST_LOCK_DATE         = new Date(0);
    /**
     * Both defaults are time 0, and any stored date at or before it is shown as Never.
     */
    private static final Date DEFAULT_SIM_CHANGED_DATE       = new Date(0);

	// Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBannerSubTitle(R.string.ANTITHEFT_STATUS_LABEL);
        addBodyLayoutComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads all three values each time the page returns to the foreground.
        updateRemoteAntiTheftEnabledTextView();
        updateLastLockTextView();
        updateSimChangedTextView();
    }

	// Member functions
	private void addBodyLayoutComponents() {
        RelativeLayout aBodyLayout = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);
        LayoutInflater.from(this).inflate(R.layout.fsms_antitheft_status, aBodyLayout);
        updateRemoteAntiTheftEnabledTextView();
        updateLastLockTextView();
        updateSimChangedTextView();
	}

    private void updateRemoteAntiTheftEnabledTextView() {
        TextView aStatusTextView = (TextView)findViewById(R.id.REMOTE_ANTITHEFT_STATUS_TEXTVIEW);
        if (AntiTheft.isRemoteAntiTheftEnabled() == true) {
            aStatusTextView.setText(getString(R.string.ON));
        } else {
            aStatusTextView.setText(getString(R.string.OFF));
        }
    }

    private void updateLastLockTextView() {
        TextView aStatusTextView = (TextView)findViewById(R.id.LAST_LOCK_TEXTVIEW);

        Date aLastLockDate = AntiTheft.getAntiTheftSettings().getLastLockDate();
        // Example: a stored time of 0 or a negative time shows Never; any later time is formatted
        // by DateFormat.getInstance(), the default short date and time style.
        if (aLastLockDate.getTime() <= DEFAULT_LAST_LOCK_DATE.getTime()) {
            aStatusTextView.setText(getString(R.string.NEVER));
        } else {
            aStatusTextView.setText(DateFormat.getInstance().format(aLastLockDate));
        }
    }

    private void updateSimChangedTextView() {
        TextView aStatusTextView = (TextView)findViewById(R.id.SIM_CHANGED_TEXTVIEW);

        Date aSimChangedDate = AntiTheft.getAntiTheftSettings().getSimChangedDate();
        // Same rule as the last lock date.
        if (aSimChangedDate.getTime() <= DEFAULT_SIM_CHANGED_DATE.getTime()) {
            aStatusTextView.setText(getString(R.string.NEVER));
        } else {
            aStatusTextView.setText(DateFormat.getInstance().format(aSimChangedDate));
        }
    }
}
