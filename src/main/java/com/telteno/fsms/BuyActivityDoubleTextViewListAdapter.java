/*
 * Shows a chosen subset of a DoubleTextViewListAdapter's rows in a chosen order, driven by an
 * integer array resource. Each list position is mapped through that array to a row of the title
 * and description arrays. Item ids are derived from the mapped row, so click handlers get stable
 * ids whatever the display order.
 */
package com.telteno.fsms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.common.DoubleTextViewListAdapter;

/*
 * filter the ListView items in a <DoubleTextViewListAdapter>
 */
public class BuyActivityDoubleTextViewListAdapter extends
		DoubleTextViewListAdapter {

	/*
	 * Array indices of the ListView items, starting from 0, which are mapped to the item ids starting from 1000.
	 */
	private final int BUY_SERVICE_WITH_CREDIT_CARD_INDEX = 0;
	private final int ACTIVATE_USING_NEW_CODE_INDEX = 1;
	private final int SUBSCRIPTION_QUICKTIPS_INDEX = 2;

	/**
	 * Ids returned by getItemId; the mapped rows 0, 1 and 2 become 1000, 1001 and 1002.
	 */
	public class ItemId {
		public static final int BUY_SERVICE_WITH_CREDIT_CARD_ID = 1000;
		public static final int ACTIVATE_USING_NEW_CODE_ID = 1001;
		public static final int SUBSCRIPTION_QUICKTIPS_ID = 1002;
	}

	/**
	 * Row indices loaded from the resource passed to the constructor; null only while the
	 * superclass constructor runs.
	 */
	private int[] mListViewItemsIndex = null;

	public BuyActivityDoubleTextViewListAdapter(Context context, int listViewItemsIdsArrayId, int listViewItemsTitleArrayId, int listViewItemsDescriptionArrayId) {
		super(context, listViewItemsTitleArrayId, listViewItemsDescriptionArrayId);
		loadListViewItemsIndex(context, listViewItemsIdsArrayId);
	}

	@Override
	public int getCount() {
		// Counts the index array, not the title array, so rows missing from it are hidden.
		return mListViewItemsIndex != null ? mListViewItemsIndex.length : 0;
	}

	@Override
	public long getItemId(int position) {
		if (mListViewItemsIndex == null ||
			position < 0 ||
			position >= mListViewItemsIndex.length) {
				return -1;
		}

		long itemId = -1;

		// For example, with the index array {1, 2}, position 0 yields 1001. A mapped value other
		// than 0 to 2 returns -1.
		switch (mListViewItemsIndex[position]) {
			case BUY_SERVICE_WITH_CREDIT_CARD_INDEX:
				itemId = ItemId.BUY_SERVICE_WITH_CREDIT_CARD_ID;
				break;
			case ACTIVATE_USING_NEW_CODE_INDEX:
				itemId = ItemId.ACTIVATE_USING_NEW_CODE_ID;
				break;
			case SUBSCRIPTION_QUICKTIPS_INDEX:
				itemId = ItemId.SUBSCRIPTION_QUICKTIPS_ID;
				break;
		}

		return itemId;
	}

	/**
	 * Draws the row for the mapped index; the position is not range-checked, so it must be below
	 * getCount().
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Convert the position to the array index that contains the title and description of the ListView items.
		return mListViewItemsIndex == null ? null : super.getView(mListViewItemsIndex[position],convertView, parent);
	}

	private void loadListViewItemsIndex(Context context, int arrayId) {
		mListViewItemsIndex = context.getResources().getIntArray(arrayId);
	}

}
