/*
 * Anti-theft main page: a list of actions whose rows open the status page, the anti-theft tab of
 * the settings screen, or the quick tips. onCreate builds the list and registers this activity as
 * its item click listener.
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

/*******************************************************************************
 * AntiThefts' main page
 ******************************************************************************/
public class AntiTheftActivity extends BaseActivity implements ListView.OnItemClickListener{
    // List item positions
    private static final int LIST_ITEM_POSITION_STATUS          = 0;
    /**
     * These positions are the row indexes of the list built in addBodyLayoutComponents.
     */
    private static final int LIST_ITEM_POSITION_SETTINGS        = 1;
    private static final int LIST_ITEM_POSITION_QUICK_TIPS      = 2;

    // ListView.OnItemClickListener override
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int aPosition, long id) {
	    Intent aIntent = new Intent();

	    // setClass runs only for a known position, so any other row leaves the component null and
	    // the check below starts nothing.
	    switch(aPosition) {
	        case LIST_ITEM_POSITION_STATUS:
	            aIntent.setClass(this, AntiTheftStatusActivity.class);
	            break;
    	    case LIST_ITEM_POSITION_SETTINGS:
                aIntent.setClass(this, TabSettingsActivity.class);
                // The "tab_index" extra selects which settings tab opens.
                aIntent.putExtra("tab_index", "anti_theft");
                break;
		    case LIST_ITEM_POSITION_QUICK_TIPS:
		        aIntent.setClass(this, AntiTheftQuickTipsActivity.class);
		        break;
	    }
        if (aIntent.getComponent() != null) {
            startActivity(aIntent);
        }
    }

    // Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, SETCONTENTVIEWFIRST | BASELAYOUTONLY);
	    addBodyLayoutComponents();
	    this.setBannerSubTitle(R.string.ANTI_THEFT);
    }

    // Member functions
    private void addBodyLayoutComponents(){
        LinearLayout aBodyLayout = (LinearLayout)findViewById(R.id.BASE_LAYOUT);
        // The list view comes from a layout inflated without a parent and is appended to the base
        // layout, with row titles and descriptions taken from two string arrays.
        ListView aListView = (ListView) LayoutInflater.from(this).inflate(R.layout.fsms_browsing_protection, null);
	    aBodyLayout.addView(aListView);
	    aListView.setAdapter(new DoubleTextViewListAdapter(this, R.array.ANTI_THEFT_ACTION_SELECTIONS, R.array.ANTI_THEFT_ACTION_SELECTIONS_DESCRIPTION));
	    aListView.setOnItemClickListener(this);
	}
}
