/*
 * Offers ways to get a subscription in a filtered list: buying by credit card in an in-app web
 * view, activating with a new code, or reading quick tips. Taps are routed by item id rather than
 * by position, because the adapter may hide or reorder rows. When product activation returns
 * success, this screen closes as well.
 */
package com.telteno.fsms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telteno.browser.R;
import com.telteno.core.EStoreLauncher;

public class BuyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int LOAD_WEBVIEW_ACTIVITY_REQUEST_CODE = 1001;
	private static final int PRODUCT_ACTIVATION_ACTIVITY_REQUEST_CODE = 1002;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Stays 0 for quick tips, whose result is never acted on.
		int requestCode = 0;
		// The adapter's ids are 1000 to 1002; the -1 given for an invalid row matches no case and
		// leaves the intent empty.
		switch (new Long(id).intValue()) {
			case BuyActivityDoubleTextViewListAdapter.ItemId.BUY_SERVICE_WITH_CREDIT_CARD_ID:
				intent.setClass(this, LoadWebviewActivity.class);
				requestCode = LOAD_WEBVIEW_ACTIVITY_REQUEST_CODE;
				String queryUrl = EStoreLauncher.constructAsknetPurchaseRequestString();
				intent.putExtra("QueryUrl", queryUrl);
				// Clears every cookie in the app's WebView store before the purchase page is
				// loaded.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				break;
			case BuyActivityDoubleTextViewListAdapter.ItemId.ACTIVATE_USING_NEW_CODE_ID:
				intent.setClass(this, ProductActivationActivity.class);
				requestCode = PRODUCT_ACTIVATION_ACTIVITY_REQUEST_CODE;
				break;
			case BuyActivityDoubleTextViewListAdapter.ItemId.SUBSCRIPTION_QUICKTIPS_ID:
				intent.setClass(this, SubscriptionQuickTipsActivity.class);
				break;
		}
		if (intent.getComponent() != null) {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the layout without a body; the list is attached to BASE_LAYOUT in
		// addBodyLayoutComponents.
		super.onCreate(savedInstanceState, SETCONTENTVIEWFIRST | BASELAYOUTONLY);
		setBannerSubTitle(R.string.BUY_TITLE);
		addBodyLayoutComponents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The web-view purchase result is not handled here; only a successful activation finishes
		// this activity.
		switch (requestCode) {
			case PRODUCT_ACTIVATION_ACTIVITY_REQUEST_CODE:
				// Close this activity as well once the product has been activated successfully.
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
		}
	}

	private void addBodyLayoutComponents() {
		LinearLayout layoutBase = (LinearLayout) findViewById(R.id.BASE_LAYOUT);
		LayoutInflater inflater = LayoutInflater.from(this);

		ListView listBuyMethods = (ListView) inflater
				.inflate(R.layout.fsms_buy, null);
		layoutBase.addView(listBuyMethods);

		// The first array chooses which rows show and in what order; the other two hold all titles
		// and descriptions, indexed by those values.
		BuyActivityDoubleTextViewListAdapter listAdapterBuyMethods = new BuyActivityDoubleTextViewListAdapter(
				this,
				R.array.BUY_METHODS_SELECTIONS_LISTVIEW_ITEMS_INDEX,
				R.array.BUY_METHODS_SELECTIONS,
				R.array.BUY_METHODS_SELECTIONS_DESCRIPTION);
		listBuyMethods.setAdapter(listAdapterBuyMethods);
		listBuyMethods.setOnItemClickListener(this);
	}
}
