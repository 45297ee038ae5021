/*
 * Shows a list of learn-more topics with descriptions and opens the page for a tapped topic in
 * LoadWebviewActivity, passing its URL under the "QueryUrl" extra. Labels, descriptions and URLs
 * come from three separate string arrays matched only by position.
 */
package com.telteno.fsms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telteno.browser.R;
import com.telteno.common.DoubleTextViewListAdapter;

public class LearnMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String[] mListViewItemsUrl = null;
    
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // mListViewItemsUrl is set at the end of onCreate, and a position outside the URL array is
        // ignored rather than thrown on.
        if ((mListViewItemsUrl != null) && (position >= 0)) {
            if (position < mListViewItemsUrl.length) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(this, LoadWebviewActivity.class);
                intent.putExtra("QueryUrl", mListViewItemsUrl[position]);
                if (intent.getComponent() != null) { 
                    startActivity(intent);
                }
            }
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, SETCONTENTVIEWFIRST | BASELAYOUTONLY);
        
        setBannerSubTitle(R.string.CAROUSEL_LEARN_MORE_LABEL);
        
        addBodyLayoutComponents();
        
        mListViewItemsUrl = getResources().getStringArray(R.array.LEARN_MORE_SELECTIONS_LISTVIEW_ITEMS_URL);
    }

    private void addBodyLayoutComponents() {
        LinearLayout  baseLayout = (LinearLayout) findViewById(R.id.BASE_LAYOUT);
        // Inflated with no parent and then added to the base layout; the cast holds only while the
        // root of that layout is a ListView.
        ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.fsms_buy, null);
        baseLayout.addView(listView);
        listView.setAdapter(new DoubleTextViewListAdapter(this, R.array.LEARN_MORE_SELECTIONS,
                R.array.LEARN_MORE_SELECTIONS_DESCRIPTION));
        listView.setOnItemClickListener(this);
    }
}
