/*
 * Post-activation page for anti-theft: it shows a bold success heading and an explanatory message,
 * and relabels the two bottom buttons as Buy, which opens BuyActivity, and Continue. Both buttons
 * finish this activity, so neither path returns to it afterwards.
 */
package com.telteno.fsms;

import android.content.Intent;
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

import com.telteno.browser.R;

/*******************************************************************************
 * Post anti-theft activation information page
 ******************************************************************************/

public class AntiTheftPostActivationActivity extends BaseActivity {  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyLayoutComponents();
        addBottomLayoutComponents();
        setBannerSubTitle(R.string.ACTIVATION_TITLE);
    }

    // Member functions
    private void addBottomLayoutComponents() {
        // Inflates the shared two-button layout into the bottom container, then relabels its OK
        // and Cancel buttons.
        RelativeLayout aBottomTwoButtonsLayout = (RelativeLayout)findViewById(R.id.BOTTOM_LAYOUT);    
        View aButtonsLayout = LayoutInflater.from(this).inflate(R.layout.fsms_bottom_two_button, null);
        aBottomTwoButtonsLayout.addView(aButtonsLayout);
                
        Button aBuyButton = (Button)findViewById(R.id.BOTTOM_OK_BUTTON);
        aBuyButton.setText(R.string.BUY);
        aBuyButton.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent aBuyIntent = new Intent(Intent.ACTION_VIEW);
                        aBuyIntent.setClass(AntiTheftPostActivationActivity.this, BuyActivity.class);
                        startActivity(aBuyIntent);
                        // Because this page finishes right after starting BuyActivity, leaving the
                        // buy page does not come back here.
                        finish();
                    }
                }
                );

        Button aContinueButton = (Button)findViewById(R.id.BOTTOM_CANCEL_BUTTON);
        aContinueButton.setText(R.string.CONTINUE);
        // The cancel button is made visible explicitly before it becomes Continue.
        aContinueButton.setVisibility(View.VISIBLE);
        aContinueButton.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
                );
    }

    private void addBodyLayoutComponents(){
        RelativeLayout aBodyLayout = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);
        // Reuses the licensing layout: its heading view gets the success text and its URL view
        // gets the message.
        LayoutInflater.from(this).inflate(R.layout.fsms_licensing, aBodyLayout);
        SpannableString aStyledText = SpannableString.valueOf(getString(R.string.PRODUCT_ACTIVATION_SUCCESSFUL));
        aStyledText.setSpan(new StyleSpan(Typeface.BOLD), 0, aStyledText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView aTextView = (TextView)findViewById(R.id.LICENSING_TEXT);
        aTextView.setText(aStyledText);
        
        String aAntiTheftName = getResources().getString(R.string.ANTITHEFT_NAME_LONG);
        String aProductName = getResources().getString(R.string.PRODUCT_NAME);
        aTextView = (TextView)findViewById(R.id.LICENSING_URL);
        // The message template takes the long anti-theft name and the product name as its two
        // arguments.
        aTextView.setText(getResources().getString(R.string.ANTI_THEFT_POST_PRODUCT_ACTIVATION_MESSAGE, aAntiTheftName, aProductName));
        // Clears the gravity, overriding the alignment this view has in the licensing layout.
        aTextView.setGravity(Gravity.NO_GRAVITY);       
    }
}
