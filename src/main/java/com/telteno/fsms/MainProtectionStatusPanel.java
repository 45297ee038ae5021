/*
 * Wraps the inflated status-panel views: it holds the pending icon resource id and three strings,
 * and copies them into the views when asked. The setters only store values, and update() applies
 * all four together. The views are found once, when the layout is inflated during construction. If
 * that failed, update() does nothing.
 */
package com.telteno.fsms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.browser.R;

/**
 * An object to be used as the information panel display in the Main page landing.
 * 
 */
public class MainProtectionStatusPanel
{
    /**
     * These views are null when construction had no context or the layout lacked the ids; update()
     * checks for that.
     */
    private ImageView mStatusImageView;
    private TextView mProtectionStatusTextView;
    private TextView mUpdateStatusTextView;
    private TextView mSubscriptionStatusTextView;
    
    /**
     * Pending values written by the setters; they stay empty, and the id stays 0, until the
     * handler supplies real ones.
     */
    private String mProtectionStatusLine;
    private String mSubscriptionStatusLine;
    private String mUpdateStatusLine;
    private int mStatusImageResourceId;


    /**
     * Constructor for the MainProtectionStatusPanel object.
     * 
     * @param context context to be used
     * @param parentView parent view
     */
    public MainProtectionStatusPanel(Context context, View parentView)
    {
        mProtectionStatusLine = "";
        mSubscriptionStatusLine = "";
        mUpdateStatusLine = "";
        mStatusImageResourceId = 0;

        // Inflation happens here, so the views exist, or are known to be null, before any setter
        // or update() call.
        initializeLayout(context, parentView);
    }

    
    /**
     * Set the protection status line.
     * 
     * @param string string to be set
     */
    public void setProtectionStatusLine(String string)
    {
        mProtectionStatusLine = string;
    }

    
    /**
     * Set the update status line.
     * 
     * @param string string to be set
     */
    public void setUpdateStatusLine(String string)
    {
        mUpdateStatusLine = string;
    }


    /**
     * Set the subscription status line.
     * 
     * @param string string to be set
     */
    public void setSubscriptionStatusLine(String string)
    {
        mSubscriptionStatusLine = string;
    }

    
    /**
     * Set the resource id of status image.
     * 
     * @param resourceId resource id
     */
    public void setStatusImageResourceId(int resourceId)
    {
        mStatusImageResourceId = resourceId;
    }


    /**
     * Update the view, if possible.
     */
    public void update()
    {
        // Make a local copy just in case they are null
        ImageView statusImageView = mStatusImageView;
        TextView protectionStatusTextView = mProtectionStatusTextView;
        TextView updateStatusTextView = mUpdateStatusTextView;
        TextView subscriptionStatusTextView = mSubscriptionStatusTextView;
        
        // All four views must be present; if any is missing, none is updated, so the panel never
        // shows a partial refresh.
        if ( (statusImageView != null) && (protectionStatusTextView != null) &&
             (updateStatusTextView != null) && (subscriptionStatusTextView != null) )
        {
            statusImageView.setImageResource(mStatusImageResourceId);
            protectionStatusTextView.setText(mProtectionStatusLine);
            updateStatusTextView.setText(mUpdateStatusLine);
            subscriptionStatusTextView.setText(mSubscriptionStatusLine);
        }
    }


    /**
     * Initialize the layout.
     * 
     * @param context context to be used
     * @param parentView parent view
     */
    private void initializeLayout(Context context, View parentView)
    {
        // A null context leaves every view field null, which turns update() into a no-op.
        if (context != null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a non-null root, inflate attaches the layout to parentView and returns that
            // parent, so the lookups below search the whole parent tree.
            View rootView = inflater.inflate(R.layout.fsms_main_status_panel, (ViewGroup)parentView);
    
            mStatusImageView = (ImageView)rootView.findViewById(R.id.MAIN_STATUS_PANEL_IMAGE);
            mProtectionStatusTextView = (TextView)rootView.findViewById(R.id.MAIN_STATUS_PANEL_PROTECTION_STATUS_TEXT);
            mUpdateStatusTextView = (TextView)rootView.findViewById(R.id.MAIN_STATUS_PANEL_UPDATE_STATUS_TEXT);
            mSubscriptionStatusTextView = (TextView)rootView.findViewById(R.id.MAIN_STATUS_PANEL_SUBSCRIPTION_STATUS_TEXT);
        }
    } 
}
