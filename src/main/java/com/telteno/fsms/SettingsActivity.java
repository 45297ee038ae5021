/*
 * Shows a settings menu as a list of icon-and-label rows and turns a tapped row into a launch of
 * TabSettingsActivity with a "tab_index" extra naming the tab to open. Row positions are the fixed
 * index constants, so the icon and label arrays must stay in that order. On every resume, rows are
 * enabled or disabled through the adapter: the browsing protection row follows the subscription
 * state and the anti-theft row follows AntiTheft.canRun(). addBodyLayoutComponents must run in
 * onCreate before onResume, since onResume reads the adapter from mListView.
 */
package com.telteno.fsms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.R;
import com.telteno.common.IconTextListAdapter;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;

/**
 * A class for Settings activity.
 */
public class SettingsActivity extends BaseActivity
    implements android.widget.AdapterView.OnItemClickListener {
    /** Members - Layout components. */
    private ListView mListView;

    // This order should follow selection strings string array definition order
    private static final int BROWSING_PROTECTION_SETTINGS_INDEX = 0;
    private static final int ANTI_THEFT_SETTINGS_INDEX          = 1;
    private static final int GENERAL_SETTINGS_INDEX             = 2;

    /**
     * A method which will be called when an item in the
     * settings list has been selected.
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // The intent starts with no component, and only the matched cases set one; the
        // getComponent() check after the switch relies on this.
        Intent intent = new Intent();
        // Next activity selection according what setting item was selected.
        switch (position) {
            // Every row opens the same TabSettingsActivity and differs only in the "tab_index"
            // string. For example, position 1 sends "anti_theft".
            case BROWSING_PROTECTION_SETTINGS_INDEX:
                intent.setClass(this,
                                TabSettingsActivity.class);
                intent.putExtra("tab_index",
                                "browsing_protection");
                break;

            case ANTI_THEFT_SETTINGS_INDEX:
                intent.setClass(this,
                                TabSettingsActivity.class);
                intent.putExtra("tab_index",
                        "anti_theft");
                break;

            // The general row opens the tab keyed "automatic_update". onResume never enables or
            // disables this row, so it keeps whatever state the adapter gives it.
            case GENERAL_SETTINGS_INDEX:
                intent.setClass(this,
                                TabSettingsActivity.class);
                intent.putExtra("tab_index",
                        "automatic_update");
                break;

            // Any position beyond 2, such as a row added to the arrays without a case here, leaves
            // the intent without a component, so nothing is started.
            default:
                break; // Do nothing
        }

        // Start next activity if intent has been generated
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                       SETCONTENTVIEWFIRST | BASELAYOUTONLY);
        setBannerSubTitle(R.string.CAROUSEL_SETTINGS_LABEL);
        addBodyLayoutComponents();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        SubscriptionManager subManager = RuntimeEngine.getSubscriptionManager();

        // The cast holds because addBodyLayoutComponents set an IconTextListAdapter in onCreate,
        // which always runs before onResume.
        IconTextListAdapter adapter = (IconTextListAdapter) mListView.getAdapter();
        // Only the Expired state disables the browsing protection row; every other state
        // re-enables it, so a renewed subscription takes effect on the next resume.
        boolean expiredStatus = subManager.getSubscriptionStatus() == ServiceState.Expired;

        // Check settings and disable them in case when subscription is expired.
        if (expiredStatus) {
            adapter.disableItem(BROWSING_PROTECTION_SETTINGS_INDEX);
        }
        else {
            adapter.enableItem(BROWSING_PROTECTION_SETTINGS_INDEX);
        }

        // In case of existing and running anti-theft module the user will be able to open
        // anti-theft settings page.
        if (AntiTheft.canRun()) {
            adapter.enableItem(ANTI_THEFT_SETTINGS_INDEX);
        }
        else {
            adapter.disableItem(ANTI_THEFT_SETTINGS_INDEX);
        }
    }

    /**
     * Add body components to body layout.
     */
    private void addBodyLayoutComponents() {
        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.BASE_LAYOUT);
        // The inflated fsms_buy layout is cast to ListView, so its root element must be a
        // ListView. It is attached to BASE_LAYOUT by hand because inflate gets no parent.
        mListView = (ListView) LayoutInflater.from(this).inflate(R.layout.fsms_buy, null);
        baseLayout.addView(mListView);

        // Row i takes icon i and label i from the two arrays, which is what ties the index
        // constants to the positions seen in onItemClick.
        mListView.setAdapter(new IconTextListAdapter(this, // Context
                                                     R.array.SETTINGS_SELECTIONS_ICON_ID,
                                                     R.array.SETTINGS_SELECTIONS_LABEL));
        mListView.setOnItemClickListener(this);
    }
}
