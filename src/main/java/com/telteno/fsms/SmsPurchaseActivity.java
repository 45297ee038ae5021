/*
 * Lets the user buy or cancel an SMS-billed subscription. The subscription state is read once in
 * onCreate and decides the body text, the bottom button label and what a click does. Buying sends
 * a "START;" message with the stored subscription number to the purchase number and shows a
 * notice; cancelling first asks for confirmation and then sends a "STOP;" message. Dialogs go
 * through the Activity's managed showDialog and onCreateDialog ids, and both notices finish the
 * activity when their OK button is pressed.
 */
package com.telteno.fsms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.common.DateUtils;
import com.telteno.common.SmsSender;
import com.telteno.common.TimeSpan;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;

import java.text.DateFormat;
import java.util.Date;

public class SmsPurchaseActivity extends BaseActivity
    implements android.view.View.OnClickListener {

    // Private members

    /**
     * SUBSCRIPTION_NOTIFICATION_DIALOG.
     */
    private final static int SUBSCRIPTION_NOTIFICATION_DIALOG = 0;

    /**
     * CANCEL_CONFIRMATION_DIALOG.
     */
    private final static int CANCEL_CONFIRMATION_DIALOG       = 1;

    /**
     * CANCEL_NOTIFICATION_DIALOG.
     */
    private final static int CANCEL_NOTIFICATION_DIALOG       = 2;

    /**
     * State of a subscription.
     * Which is use for determining whether a subscription has been
     * purchase or not.
     * Whenever this value is true, it means that a user has purchased.
     */
    private boolean mIsServiceStateSubscribed;

    /**
     * A method which is called whenever the bottom button has
     * been clicked.
     * {@inheritDoc}
     */
    public void onClick(View view) {
        ApplicationSettings appSettings = RuntimeEngine.getApplicationSettings();
        // IF
        //    A subscription has been purchased
        // THEN
        //    Show CANCEL confirmation dialog
        // ELSE
        //    Send message request to purchase a subscription
        //    Show notification dialog
        // ENDIF
        if (mIsServiceStateSubscribed) {
            // Cancelling takes a confirmation step, while buying in the else branch sends its
            // message straight away without one.
            showDialog(CANCEL_CONFIRMATION_DIALOG);
        }
        else {
            // The body is the literal prefix plus the stored number, so a subscription number
            // "AB12" gives "START;AB12". The message goes out before the dialog is shown, so
            // closing the dialog does not undo it.
            SmsSender.sendMessage(appSettings.getPurchaseSmsNumber(),
                                  "START;" + appSettings.getSubscriptionNumber());
            showDialog(SUBSCRIPTION_NOTIFICATION_DIALOG);
        }
    }

    /**
     * Create an appropriate dialog according to a given dialog id.
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(int dialogID) {
        // The Activity keeps a managed dialog per id after its first creation, so each builder
        // below runs once per id for the life of the activity.
        Dialog d = null;
        // Create appropriate dialog
        switch (dialogID) {
            case SUBSCRIPTION_NOTIFICATION_DIALOG:
                d = createNotificationDialog();
                break;
            case CANCEL_CONFIRMATION_DIALOG:
                d = createCancelConfirmationDialog();
                break;
            // The cancel notice is built by the same method as the purchase notice, so both show
            // REQUEST_NOTIFICATION and finish the activity on OK.
            case CANCEL_NOTIFICATION_DIALOG:
                d = createNotificationDialog();
                break;
            default:
                break;
        }
        return d;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state is read once here and must be set before the two layout methods below, which
        // both branch on it. It is not read again on resume, so a change made elsewhere shows only
        // when the activity is created again.
        mIsServiceStateSubscribed = isServiceStateSubscribed();

        addBodyLayoutComponents();
        addBottomLayoutComponents();
        setBannerSubTitle(R.string.SMS_PURCHASE_TITLE);
    }

    /**
     * Added bottom layout components.
     */
    private void addBottomLayoutComponents() {
        RelativeLayout bottomRelativeLayout = (RelativeLayout) findViewById(R.id.BOTTOM_LAYOUT);

        // The inflated view is attached before BOTTOM_OK_BUTTON is looked up, since findViewById
        // on the activity only finds views already in its hierarchy.
        View layout = LayoutInflater.from(this).inflate(R.layout.fsms_bottom_two_button,
                                                        null);
        bottomRelativeLayout.addView(layout);

        Button okButton = (Button) findViewById(R.id.BOTTOM_OK_BUTTON);

        // Set button text according to subscription state.
        if (mIsServiceStateSubscribed) {
            okButton.setText(R.string.CANCEL);
        }
        else {
            okButton.setText(R.string.BUY);
        }
        okButton.setOnClickListener(this);
    }

    /**
     * Added body layout components.
     * The components are dependent of a current subscription state.
     */
    private void addBodyLayoutComponents() {
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);

        // Passing bodyLayout as root attaches the inflated content at once, so SMS_PURCHASE_TEXT
        // can be found on the next line.
        LayoutInflater.from(this).inflate(R.layout.fsms_sms_purchase,
                                          bodyLayout);

        TextView textView = (TextView) findViewById(R.id.SMS_PURCHASE_TEXT);
        String initialText = null;
        // IF
        //    A subscription has been purchased
        // THEN
        //    Use stop sms purchase text for body layout
        // ELSE
        //    Use start sms purchase text for body layout
        // ENDIF
        if (mIsServiceStateSubscribed) {
            ApplicationSettings appSettings = RuntimeEngine.getApplicationSettings();
            Date serviceStateExpiryDate = appSettings.getExpiryDate();
            // The shown date is three days before the stored expiry date.
            TimeSpan days = new TimeSpan(86400000, 3L);
            serviceStateExpiryDate = DateUtils.subtract(serviceStateExpiryDate, days);

            // The shifted date is formatted with DateFormat.getDateInstance(), the default
            // locale's date style without a time, and fills the format argument of
            // STOP_SMS_PURCHASE_TEXT.
            initialText = getResources().getString(R.string.STOP_SMS_PURCHASE_TEXT,
                    DateFormat.getDateInstance().format(serviceStateExpiryDate));
        }
        else {
            // The price comes from a string resource rather than from ApplicationSettings, and
            // fills the format argument of START_SMS_PURCHASE_TEXT.
            String price = getResources().getString(R.string.PRICE);
            initialText = getResources().getString(R.string.START_SMS_PURCHASE_TEXT,
                                                   price);
        }
        textView.setText(initialText);
    }

    /**
     * Gets whether subscription has been purchased or not.
     */
    private boolean isServiceStateSubscribed() {
        boolean isServiceStateSubscribed = false;
        SubscriptionManager subManager = RuntimeEngine.getSubscriptionManager();

        ServiceState serviceState = subManager.getSubscriptionStatus();
        // Only the Subscribed state counts. Any other state, such as Expired, gives false and so
        // leads to the Buy label and the purchase message.
        isServiceStateSubscribed = (serviceState == ServiceState.Subscribed);
        return isServiceStateSubscribed;
    }

    /**
     * Creates Notification dialog.
     */
    private Dialog createNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SMS_PURCHASE_TITLE));

        String message = getResources().getString(R.string.REQUEST_NOTIFICATION);
        builder.setMessage(message);

        // With cancelling off, the back key cannot dismiss the notice, so OK and its finish() is
        // the only way out.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.OK,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
        return builder.create();
    }

    /**
     * Creates Cancel confirmation dialog.
     */
    private Dialog createCancelConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SMS_PURCHASE_TITLE));

        CharSequence message = getString(R.string.CANCEL_CONFIRMATION);
        builder.setMessage(message);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.YES,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ApplicationSettings appSettings = RuntimeEngine.getApplicationSettings();
                    // The message mirrors the purchase one with a "STOP;" prefix and is sent
                    // before the confirmation closes.
                    SmsSender.sendMessage(appSettings.getPurchaseSmsNumber(),
                                          "STOP;" + appSettings.getSubscriptionNumber());
                    dialog.dismiss();

                    // The notice is shown after the confirmation is dismissed, so only the notice
                    // remains on screen.
                    showDialog(CANCEL_NOTIFICATION_DIALOG);
                }
            });
        builder.setNegativeButton(R.string.NO,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Choosing No only dismisses the dialog; no message is sent and the activity
                    // stays open.
                    dialog.dismiss();
                }
            });
        return builder.create();
    }

}
