/*
 * Shows the settings screen as tabs for browsing protection, anti-theft and general preferences,
 * each one an embedded activity. In combo builds, the banner image above the tabs follows the
 * subscription status. onCreate builds the three tab specs once and stores them in a list.
 * populateTab then clears the host, re-adds only the tabs allowed by the current subscription
 * state and device support, and selects one by tag. That tag comes from the launching intent's
 * TAB_INDEX extra, or from the saved instance state after a restart. Subscription status events
 * are received from registration in onCreate until onDestroy.
 */
package com.telteno.fsms;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.telteno.antitheft.AntiTheft;
import com.telteno.antitheft.AntitheftPreferencesActivity;
import com.telteno.browser.R;
import com.telteno.common.BuildConfiguration;
import com.telteno.core.ExpirationInfo;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;
import com.telteno.core.SubscriptionManager.OnSubscriptionStatusListener;

import java.util.ArrayList;

public class TabSettingsActivity extends TabActivity implements OnSubscriptionStatusListener {
	private TabHost mTabHost;
	/**
	 * Holds every spec built in onCreate, so populateTab always rebuilds the host from the full
	 * set rather than from the tabs currently shown.
	 */
	private ArrayList<TabSpec> mTabSpecCollections;
	private ImageView mBannerImageView = null;
    private SubscriptionManager mSubscriptionManager;

	/**
	 * The value stored under this key is a tab tag such as BROWSING_PROTECTION_TAG, not a numeric
	 * position.
	 */
	public static final String TAB_INDEX = "tab_index";
	public static final String BROWSING_PROTECTION_TAG = "browsing_protection";
	public static final String ANTI_THEFT_TAG = "anti_theft";
	public static final String AUTOMATIC_UPDATE_TAG = "automatic_update";
    

    /**
     * Subscription status changes event handler
     * @param context Context of the event
     * @param status Subscription service status
     * @param expirationInfo Subscription expiration info
     */
        @Override
        public void onSubscriptionStatusChanged(Context context, ServiceState status,
                                                               ExpirationInfo expirationInfo) {
            // In non-combo builds the banner is never changed here. Expired shows the anti-theft
            // banner, and every other state, Undefined included, switches to the standard banner;
            // onCreate, by contrast, also treats Undefined as anti-theft.
            if (BuildConfiguration.isComboServiceBuild(context)) {
                if (status == ServiceState.Expired) {
                    mBannerImageView.setImageResource(R.drawable.fsms_antitheft_banner_title);
                } else {
                    mBannerImageView.setImageResource(R.drawable.fsms_banner_title);
                }
            }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsms_tab_settings);
		
	    // Set banner view according to service type.
		mBannerImageView = (ImageView)findViewById(R.id.BANNER_TITLE_IMAGE_VIEW);
        mSubscriptionManager = RuntimeEngine.getSubscriptionManager();
        // Registered only after mBannerImageView is assigned, because the callback dereferences
        // it.
        mSubscriptionManager.addSubscriptionStatusChangedListener(TabSettingsActivity.this);
        ServiceState state = mSubscriptionManager.getSubscriptionStatus();
        if (BuildConfiguration.isComboServiceBuild(TabSettingsActivity.this)) {
            // Any other state keeps whatever image the layout declares.
            if (state == ServiceState.Expired || state == ServiceState.Undefined) {
                mBannerImageView.setImageResource(R.drawable.fsms_antitheft_banner_title);
            }
        }

        mTabHost = getTabHost();
		mTabSpecCollections = new ArrayList<TabSpec>();
		// Add tabs contained in this activity.

		Intent intent = new Intent("com.android.contacts.action.LIST_DEFAULT");
		// setClass makes the intent explicit, so the tab runs the named activity whatever the
		// action string is.
		intent.setClass(this, BrowsingProtectionPreferencesActivity.class);
		TabSpec tabSpec = mTabHost.newTabSpec(BROWSING_PROTECTION_TAG)
						 .setIndicator(getString(R.string.ENABLE_BROWSING_PROTECTION_SETTING_LABEL), getResources().getDrawable(R.drawable.fsms_safe_web_32))
						 .setContent(intent);
		mTabSpecCollections.add(tabSpec);

        intent = new Intent("com.android.contacts.action.LIST_DEFAULT");
        intent.setClass(this, AntitheftPreferencesActivity.class);
        tabSpec = mTabHost.newTabSpec(ANTI_THEFT_TAG)
                             .setIndicator(getString(R.string.ANTITHEFT_PRODUCT_NAME), getResources().getDrawable(R.drawable.fsms_antitheft_32))
                             .setContent(intent);
        mTabSpecCollections.add(tabSpec);

        intent = new Intent("com.android.contacts.action.LIST_DEFAULT");
        intent.setClass(this, GeneralPreferencesActivity.class);
        tabSpec = mTabHost.newTabSpec(AUTOMATIC_UPDATE_TAG)
						 .setIndicator(getString(R.string.GENERAL_LABEL), getResources().getDrawable(R.drawable.fsms_general_settings_32))
						 .setContent(intent);
		mTabSpecCollections.add(tabSpec);


		TextView viewOfBannerText;
		viewOfBannerText = (TextView)findViewById(R.id.BANNER_TEXT_VIEW);
		viewOfBannerText.setText(R.string.CAROUSEL_SETTINGS_LABEL);
		// Null when the starting intent carries no TAB_INDEX extra, in which case populateTab has
		// no tag to select.
		String index = getIntent().getStringExtra(TAB_INDEX);
		populateTab(index);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		String tagOfTabHost = mTabHost.getCurrentTabTag();
		// Stores the tag of the visible tab so that onRestoreInstanceState can select it again.
		outState.putString(TAB_INDEX, tagOfTabHost);
		super.onSaveInstanceState(outState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		String index = state.getString(TAB_INDEX);
		// Rebuilds the tabs from a freshly read subscription status, so a status change since the
		// save is reflected in which tabs appear.
		populateTab(index);
		super.onRestoreInstanceState(state);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
        // Balances the registration in onCreate, so this activity is taken out of the manager's
        // listener list before it is destroyed.
        mSubscriptionManager.removeSubscriptionStatusChangedListener(TabSettingsActivity.this);
        super.onDestroy();
    }

	/**
	 * Update tabs for setting activity with specific tag.
	 * @param index Tag of the tab to show
	 */
	private void populateTab(String index){
        // Read on every call rather than cached, because which tabs are shown depends on it.
        ServiceState state = RuntimeEngine.getSubscriptionManager().getSubscriptionStatus();
		TabHost tabHost = mTabHost;
		ArrayList<TabSpec> tabSpecs = mTabSpecCollections;

		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		// Iterates in creation order, so the shown tabs keep the order browsing protection,
		// anti-theft, general, minus any skipped. Example: an expired subscription on a device
		// where AntiTheft.canRun() is false leaves only the general tab.
		for (int i = 0; i < tabSpecs.size(); i++) {
			TabSpec spec = tabSpecs.get(i);
			String tag = spec.getTag();
            // If the subscription is expired then don't show the BP tab.
            if (tag.equals(BROWSING_PROTECTION_TAG) && state == ServiceState.Expired) {
                continue;
            }
            // Just show AT tab on devices which support this feature.
            if (tag.equals(ANTI_THEFT_TAG) && !AntiTheft.canRun()) {
                continue;
            }
			tabHost.addTab(spec);
		}

        // If the tag is null or names a tab skipped above, no tab is selected by it.
        tabHost.setCurrentTabByTag(index);
	}
}
