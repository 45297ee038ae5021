/*
 * Shows two parallel string-array resources as rows of a bold title over a smaller description.
 * The constructor loads both arrays once, and getCount follows the title array. getView reuses a
 * passed-in row or builds a DoubleTextView, then bindView fills it by position.
 */
package com.telteno.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DoubleTextViewListAdapter extends CustomListAdapter {
    private final Context mContext;
    private String[] mTitleList;
    private String[] mDescriptionList;

    /**
     * The first resource id supplies the titles and the second the descriptions.
     */
    public DoubleTextViewListAdapter(Context context, int titleArrayId,
                                     int descriptionArrayId) {
        mContext = context;
        mTitleList = mContext.getResources().getStringArray(titleArrayId);
        mDescriptionList = mContext.getResources().getStringArray(descriptionArrayId);
    }

    @Override
    public int getCount() {
        // Only the title array sets the row count, so extra description entries are never shown.
        return null != mTitleList ? mTitleList.length : 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        // A recycled view is rebound rather than rebuilt; bindView fills it only when it is a
        // DoubleTextView, so any other view comes back unchanged.
        if (null == convertView) {
            view = new DoubleTextView(mContext);
        } else {
            view = convertView;
        }
        bindView(view, position);
        return view;
    }

    @Override
    public boolean isEmpty() {
        return 0 == getCount() ? true : false;
    }

    private void bindView(final View view, final int position) {
        if (view instanceof DoubleTextView) {
            DoubleTextView doubleTextView = (DoubleTextView) view;
            // Rows past the end of either array get empty strings, which happens when the
            // description array is shorter than the title array.
            if (position < mTitleList.length && position < mDescriptionList.length) {
                doubleTextView.setTitle(mTitleList[position]);
                doubleTextView.setDescription(mDescriptionList[position]);
            } else {
                doubleTextView.setTitle("");
                doubleTextView.setDescription("");
            }
        }
    }

    /**
     * Row view: a vertical LinearLayout with a bold size-20 title above a size-12 description,
     * both in black text.
     */
    private class DoubleTextView extends LinearLayout {
        private TextView mTitle;
        private TextView mDescription;

        public DoubleTextView(Context context) {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);

            mTitle = new TextView(context);
            mTitle.setTextSize(20);
            mTitle.setTextColor(android.graphics.Color.BLACK);
            mTitle.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

            mDescription = new TextView(context);
            mDescription.setTextSize(12);
            mDescription.setTextColor(android.graphics.Color.BLACK);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                               LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 5;
            addView(mTitle, lp);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 8;
            addView(mDescription, lp);
        }

        public void setTitle(String title) {
            mTitle.setText(title);
        }

        public void setDescription(String description) {
            mDescription.setText(description);
        }
    }
}
