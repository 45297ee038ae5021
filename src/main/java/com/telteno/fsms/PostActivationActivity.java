/*
 * Shows the screen that follows a successful product activation: a bold success headline, a
 * message naming the product, and an OK button. onCreate fills the body and bottom areas supplied
 * by the base layout, then sets the banner subtitle. Pressing OK finishes the activity and, once
 * only, opens the browser if the runtime flag asks for it.
 */
package com.telteno.fsms;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;
import com.telteno.core.RuntimeEngine;

/**
 * Activity to show the post activation screen.
 * 
 */
public class PostActivationActivity extends BaseActivity
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs first, because the BODY_LAYOUT and BOTTOM_LAYOUT lookups below need a content view
        // that already contains them.
        super.onCreate(savedInstanceState);

        addBodyLayoutComponents();
        addBottomLayoutComponents();
        setBannerSubTitle(R.string.ACTIVATION_TITLE);
    }


    /**
     * Add the necessary buttons at the bottom layout.
     */
    private void addBottomLayoutComponents()
    {
        RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.BOTTOM_LAYOUT);

        // Inflate the button panel layout and add that to the bottom layout.
        View buttonPanelView = LayoutInflater.from(this).inflate(R.layout.fsms_bottom_two_button, null);            
        // The panel must be added before the button lookup, since findViewById searches only the
        // activity's attached views.
        bottomLayout.addView(buttonPanelView);

        Button button = (Button)findViewById(R.id.BOTTOM_OK_BUTTON);

        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The flag is cleared before the browser starts, so later presses of this button,
                // or later activations, do not open the browser again.
                if(RuntimeEngine.getStartBrowser()) {
                    RuntimeEngine.setStartBrowser(false);
                    Intent callBrowserIntent = new Intent(Intent.ACTION_VIEW);
                    callBrowserIntent.setClass(PostActivationActivity.this, BrowserActivity.class);
                    startActivity(callBrowserIntent);
                }
                // Runs on both paths, so this screen always closes when OK is pressed.
                finish();
            }
        });
    }
    

    /**
     * Add necessary elements in the body layout area.
     */
    private void addBodyLayoutComponents()
    {
        RelativeLayout bodyLayout = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);
        LayoutInflater.from(this).inflate(R.layout.fsms_licensing, bodyLayout);            

        // Make the first text string bold
        SpannableString textString = SpannableString.valueOf(getString(R.string.PRODUCT_ACTIVATION_SUCCESSFUL));
        StyleSpan  bsSpan = new StyleSpan (Typeface.BOLD);
        textString.setSpan(bsSpan, 0, textString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView1 = (TextView)findViewById(R.id.LICENSING_TEXT);
        textView1.setText(textString);


        TextView textView = (TextView)findViewById(R.id.LICENSING_URL);

        Resources resources = getResources();
        String productName = resources.getString(R.string.PRODUCT_NAME);
        String messageToDisplay = 
                resources.getString(R.string.POST_PRODUCT_ACTIVATION_MESSAGE, productName);
                
        textView.setText(messageToDisplay);
        // Overrides whatever gravity the layout gave this view, so the message uses default
        // alignment.
        textView.setGravity(Gravity.NO_GRAVITY);
    }

}
