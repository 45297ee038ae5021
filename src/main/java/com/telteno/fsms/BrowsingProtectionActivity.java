/*
 * Shows the browsing protection menu as a two-line list and opens the screen for the tapped row:
 * status, the browsing protection settings tab, the browser, or quick tips. The frame is built
 * without a body area, and the list is appended to the base layout instead.
 */
package com.telteno.fsms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;
import com.telteno.common.DoubleTextViewListAdapter;

public class BrowsingProtectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Row positions; they must follow the order of the entries in the selections and description
	 * arrays passed to the adapter.
	 */
	private static final int LIST_ITEM_POSITION_STATUS		= 0;
	private static final int LIST_ITEM_POSITION_SETTINGS 	= 1;
	private static final int LIST_ITEM_POSITION_SAFE_BROWSER= 2;
	private static final int LIST_ITEM_POSITION_QUICK_TIPS	= 3;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch(position) {
			case LIST_ITEM_POSITION_STATUS:
				intent.setClass(this, StatusActivity.class);
				break;
			case LIST_ITEM_POSITION_SETTINGS:
				intent.setClass(this, TabSettingsActivity.class);
				intent.putExtra("tab_index", "browsing_protection");
				break;
			case LIST_ITEM_POSITION_SAFE_BROWSER:
				intent.setClass(this, BrowserActivity.class);
				break;
			case LIST_ITEM_POSITION_QUICK_TIPS:
				intent.setClass(this, BrowsingProtectionQuickTipsActivity.class);
				break;
		}

		// A position outside the four cases leaves the intent without a component, so nothing is
		// launched.
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Options 0x1 | 0x2 = 0x3: inflate the frame now and use the layout without a body.
		super.onCreate(savedInstanceState, SETCONTENTVIEWFIRST | BASELAYOUTONLY);
		addBodyLayoutComponents();
		setBannerSubTitle(R.string.BROWSING_PROTECTION_ACTION_LIST_LABEL);
    }

	private void addBodyLayoutComponents() {
		LinearLayout layoutBase = (LinearLayout) findViewById(R.id.BASE_LAYOUT);
		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflated with no parent, so it is added to BASE_LAYOUT explicitly; that view must be a
		// LinearLayout in the no-body layout.
		ListView listActions = (ListView) inflater.inflate(R.layout.fsms_browsing_protection, null);
		layoutBase.addView(listActions);

		DoubleTextViewListAdapter listAdapterActions = new DoubleTextViewListAdapter(this, R.array.BROWSING_PROTECTION_ACTION_SELECTIONS, R.array.BROWSING_PROTECTION_ACTION_SELECTIONS_DESCRIPTION);
		listActions.setAdapter(listAdapterActions);
		listActions.setOnItemClickListener(this);
	}
}
