package com.telteno.fsms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.common.SubscriptionNumber;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.DeviceInformation;
import com.telteno.core.ExpirationInfo;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.SubscriptionManager;

/*******************************************************************************
 * About activity. Shows the product/distribution info.
 ******************************************************************************/

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	// Class name shown in log messages
	private static final String     LOG_TAG     = "AboutActivity";
	/**
	 * Asset URLs shown by LoadWebviewActivity; onClick matches each one to a single license
	 * button.
	 */
	private static final String     INTEL_LICENSE_PATH = "file:///android_asset/licenses/Intel.html";
	private static final String     APACHE_LICENSE_PATH = "file:///android_asset/licenses/Apache.html";
	private static final String     BSD_LICENSE_PATH = "file:///android_asset/licenses/BSD.html";
	private static final String     CURL_LICENSE_PATH = "file:///android_asset/licenses/CURL.html";
    
	// Member data
    private Button mViewIntelLicenseButton;
    private Button mViewAndroidLicenseButton;
    private Button mViewUocLicenseButton;
    private Button mViewCurlLicenseButton;

    // View.OnCLickListener override
    @Override
    public void onClick (View aView) {
        // Buttons are matched by view id through the fields set in onCreate, so onClick relies on
        // onCreate having run.
        Intent aIntent = new Intent();
        aIntent.setClass(this, LoadWebviewActivity.class);
        if (aView.getId() == mViewIntelLicenseButton.getId()) {
            aIntent.putExtra("QueryUrl", INTEL_LICENSE_PATH);
        } else if (aView.getId() == mViewAndroidLicenseButton.getId()) {
            aIntent.putExtra("QueryUrl", APACHE_LICENSE_PATH);
        } else if (aView.getId() == mViewUocLicenseButton.getId()) {
            aIntent.putExtra("QueryUrl", BSD_LICENSE_PATH);
        } else if (aView.getId() == mViewCurlLicenseButton.getId()) {
            aIntent.putExtra("QueryUrl", CURL_LICENSE_PATH);
        }
        
        if (aIntent.getComponent() != null) {
            startActivity(aIntent);
        }
    }
    
	// Activity overrides
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The body is inflated and filled before the buttons are looked up and given this activity
        // as their listener.
        addBodyLayoutComponents();
        setBannerSubTitle(R.string.CAROUSEL_ABOUT_LABEL);

        mViewIntelLicenseButton = (Button)findViewById(R.id.INTEL_VIEW_BUTTON);
        mViewIntelLicenseButton.setOnClickListener(this);
        
        mViewAndroidLicenseButton = (Button)findViewById(R.id.ANDROID_VIEW_BUTTON);
        mViewAndroidLicenseButton.setOnClickListener(this);

        mViewUocLicenseButton = (Button)findViewById(R.id.UOC_VIEW_BUTTON);
        mViewUocLicenseButton.setOnClickListener(this);

        mViewCurlLicenseButton = (Button)findViewById(R.id.CURL_VIEW_BUTTON);
        mViewCurlLicenseButton.setOnClickListener(this);
	}

	// Member functions
    private void addBodyLayoutComponents(){
		// If the base layout has no body container, nothing is inflated and no text is set; each
		// text view is also checked for null on its own.
		RelativeLayout aBodyLayout = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);

        if (aBodyLayout != null) {
            LayoutInflater.from(this).inflate(R.layout.fsms_about, aBodyLayout);

            // Version
            TextView aTextView = (TextView)findViewById(R.id.VERSION_TEXT);
            if (aTextView != null) {
                aTextView.setText(getVersionNumberString());
            }

            // Owner
            aTextView = (TextView)findViewById(R.id.OWNER_TEXT);
            if (aTextView != null) {
                aTextView.setText(getOwnerString());
            }

            // Subscription code
            aTextView = (TextView)findViewById(R.id.SUBSCRIPTION_CODE_TEXT);
            if (aTextView != null) {
                aTextView.setText(getSubscriptionCodeString());
            }

            // Copyright
            aTextView = (TextView)findViewById(R.id.COPYRIGHT_TEXT);
            if (aTextView != null) {
                aTextView.setText(getString(R.string.COPYRIGHT, getString(R.string.COPYRIGHT_YEAR)));
            }
        }
	}
    
	/**
	 * Formats the software version resource into the VERSION template.
	 */
	private String getVersionNumberString() {
	    // Software version...
        return getString(R.string.VERSION, getString(R.string.SOFTWARE_VERSION_NUMBER));
    }

    private String getOwnerString() {
        // Falls back to "-" when no device information is available or it has no IMEI.
        String aOwner    = "-";
        DeviceInformation aDeviceInfo = RuntimeEngine.getDeviceInformation();
        if (aDeviceInfo != null) {
            String aTmpOwner = aDeviceInfo.getIMEI();
            if (aTmpOwner != null) {
                aOwner = aTmpOwner;
            }
        }
        return getString(R.string.OWNER, aOwner);
    }

    private String getSubscriptionCodeString() {
        // Stays "-" unless a subscription manager exists, the subscription status is anything
        // other than NotActivated, and application settings are available.
        String aSubscriptionCode    = "-";
        SubscriptionManager aSubscriptionManager    = RuntimeEngine.getSubscriptionManager();
    
        if (aSubscriptionManager != null) {
            ExpirationInfo aExpInfo = aSubscriptionManager.getExpirationInfo();
            ExpirationInfo.Status aStatus = aExpInfo.getStatus();
            if (aStatus != ExpirationInfo.Status.NotActivated) {
                ApplicationSettings aAppSettings    = RuntimeEngine.getApplicationSettings();
                if (aAppSettings != null) {
                    // The stored subscription number is converted to its display form by
                    // SubscriptionNumber before being formatted into the label.
                    aSubscriptionCode = SubscriptionNumber.getDisplayFormat(aAppSettings.getSubscriptionNumber());
                }   
            }
        }
        return getString(R.string.SUBSCRIPTION_CODE, aSubscriptionCode);
    }
}
