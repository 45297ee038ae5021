/*
 * Provides the shared screen frame for the app's activities. It chooses between a layout with or
 * without a body area, caches the banner image and subtitle views, and swaps the banner image
 * according to subscription state. Subclasses call one of the onCreate overloads, which registers
 * this activity with the runtime's subscription manager and, when asked, inflates the frame;
 * onDestroy unregisters it. Banner updates are skipped until the frame has been inflated, because
 * the cached views stay null until then.
 */
package com.telteno.fsms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.common.BuildConfiguration;
import com.telteno.core.ExpirationInfo;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;

/**
 * The class that will be than inherited by other Product Specific Activities.
 * 
 * By using this as the superclass will ensure that all of the activities in the application
 * have the following:
 * - Presence of Header/Base Layout
 * 
 */
public class BaseActivity extends Activity implements SubscriptionManager.OnSubscriptionStatusListener {
	/**
	 * Option bits for onCreate(Bundle, int); each is tested on its own, so callers combine them
	 * with |.
	 */
	public static final int SETCONTENTVIEWFIRST 	= 0x1;
	public static final int BASELAYOUTONLY			= 0x2;

	private SubscriptionManager mSubscriptionManager;
	private ImageView mBannerImageView = null;
	private TextView mBannerTextView = null;
	/**
	 * Set from the options on each onCreate and read by baseSetContentView; null before onCreate
	 * runs.
	 */
	private Boolean mBaseLayoutOnly = null;
		
	@Override
    public void onSubscriptionStatusChanged(Context context, ServiceState subscriptionStatus, ExpirationInfo expiryInfo) {
	    // Null until baseSetContentView has run, so status changes that arrive earlier are
	    // ignored. Unlike the initial setup, Undefined gets the standard banner here, since only
	    // Expired selects the anti-theft image.
	    if (mBannerImageView != null) {
	    	if (BuildConfiguration.isComboServiceBuild(context)) {
	    		if (subscriptionStatus == ServiceState.Expired) {
	    			mBannerImageView.setImageResource(R.drawable.fsms_antitheft_banner_title);
	    		}
	    		else
	    			mBannerImageView.setImageResource(R.drawable.fsms_banner_title);
	    	}
	    }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every flag except BASELAYOUTONLY
		onCreate(savedInstanceState, SETCONTENTVIEWFIRST | ~BASELAYOUTONLY);
	}

    protected void onCreate(Bundle savedInstanceState, int options) {
        super.onCreate(savedInstanceState);
        mBaseLayoutOnly = (options & BASELAYOUTONLY) > 0;
        Boolean doSetContentView = (options & SETCONTENTVIEWFIRST) > 0;

		mSubscriptionManager = RuntimeEngine.getSubscriptionManager();
		// Registration happens before the frame is inflated; the listener copes with this because
		// it checks the cached banner view first.
		mSubscriptionManager.addSubscriptionStatusChangedListener(this);

		// Without this flag, the subclass must call baseSetContentView itself before it uses the
		// banner or body views.
		if (doSetContentView) {
			baseSetContentView();
		}
    }

	@Override
    protected void onDestroy() {
	    // Undoes the registration from onCreate so the manager stops calling back into this
	    // finished activity.
	    mSubscriptionManager.removeSubscriptionStatusChangedListener(this);
	    super.onDestroy();
    }

	/**
	 * Requires the current content view to contain both BODY_LAYOUT and BOTTOM_LAYOUT; otherwise
	 * findViewById returns null and removeAllViews throws.
	 */
	protected void clearBodyAndBottomControls() {
		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);
		layoutBody.removeAllViews();
		RelativeLayout layoutBottom = (RelativeLayout) findViewById(R.id.BOTTOM_LAYOUT);
		layoutBottom.removeAllViews();		
	}

	protected void setBannerSubTitle(int resourceId) {
		if (mBannerTextView != null) {
			mBannerTextView.setText(resourceId);
		}
	}

	/**
	 * Sets up the main layout and populates the content views.
	 */
	protected void baseSetContentView() {
		// Change view depend on the mBaseLayoutOnly flag
	    if (mBaseLayoutOnly) {
	    	setContentView(R.layout.fsms_layout_no_body);
	    } else {
	    	setContentView(R.layout.fsms_layout);	
	    }
		
		// The views must be looked up after setContentView, because findViewById searches the
		// layout just set. In combo builds both Expired and Undefined show the anti-theft banner;
		// other states keep the layout's default image.
		ServiceState serviceState = mSubscriptionManager.getSubscriptionStatus();
		mBannerImageView = (ImageView) findViewById(R.id.BANNER_TITLE_IMAGE_VIEW);
		mBannerTextView = (TextView) findViewById(R.id.BANNER_TEXT_VIEW);
		if (BuildConfiguration.isComboServiceBuild(this)) {
			if (serviceState == ServiceState.Expired ||
				serviceState == ServiceState.Undefined) {
				mBannerImageView.setImageResource(R.drawable.fsms_antitheft_banner_title);
			}
		}
	}
}
