/*
 * Runs the product activation or subscription form and hands the actual activation to
 * UpdaterActivity. On create it either starts activation at once from a long SMS subscription
 * number or a valid activation file, or builds the form with a subscription type spinner, a
 * subscription number field and an activate button. Pressing the button or the direct path
 * launches UpdaterActivity for a result, and onActivityResult reads the SubscriptionManager status
 * to finish and show post-activation screens or to offer a retry. An Updater run-state listener
 * keeps the button disabled while an update runs. Widget state and a finish flag live in this
 * activity's private SharedPreferences, written by saveView and onActivityResult and read back by
 * restoreView on resume and after every layout rebuild.
 */
package com.telteno.fsms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;
import com.telteno.common.ActivationFile;
import com.telteno.common.FsLog;
import com.telteno.common.SubscriptionNumber;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;
import com.telteno.core.Updater;

/**
 * This class represents the form where user enters the subscription number and
 * starts the product activation.
 */
public class ProductActivationActivity
extends BaseActivity
implements View.OnClickListener,
AdapterView.OnItemSelectedListener,
SubscriptionNumberEditTextComponents.OnSubscriptionNumberEditTextComponentsListener,
Updater.OnUpdateRunStateChangedListener
{
    /** Subscription number is not valid dialog identifier */
    private static final int SUBSCRIPTION_NUMBER_NOT_VALID_DIALOG = 1;

    /** License file is not valid dialog identifier */
    private static final int LICENSE_FILE_NOT_VALID_DIALOG = 2;

    /** Default value used with getString() */
    private static final String DEFAULT_VALUE = "defValue";

    /** Logging tag */
    private static final String LOG_TAG = "ProductActivationActivity";

    /** The "free trial" subscription type value */
    private static final int SUBSCRIPTION_TYPE_FREE_TRIAL = 0;

    /** The "subscription number" subscription type value */
    private static final int SUBSCRIPTION_TYPE_SUBSCRIPTION_NUMBER = 1;

    /** UpdaterActivity request code */
    private static final int UPDATER_ACTIVITY_REQUEST_CODE = 1001;

    /** Name of the key for controls saved state information */
    private static final String SAVED_ACTIVATE_BUTTON_TEXT = "activate_button_text";

    /** Name of the key for controls saved state information */
    private static final String SAVED_ACTIVATE_BUTTON_ENABLED = "activate_button_enabled";

    /** Name of the key for controls saved state information */
    private static final String SAVED_SUBSCRIPTION_TYPE = "subscription_type";
    
    /** Name of the key for shared preferences information */
    private static final String SHOULD_ACTIVITY_FINISH = "should_activity_finish";

    /** The preference store */
    private SharedPreferences mSharedPreferences;

    /** The subscription type Spinner object */
    private Spinner mSubscriptionTypeSpinner = null;

    /** The subscription number TextView object */
    private TextView mSubscriptionNumberLabel = null;

    /** The subscription number EditTextComponents object */
    private SubscriptionNumberEditTextComponents mSubscriptionNumberEditTextComponents = null;

    /** The activate button instance */
    private Button mActivateButton = null;

    /** The flag for UpdaterActivity is destroyed */
    private boolean mIsUpdaterActivityDestroyed = false;

    /** Displays a good-to-know info about the update being run right now */
    private Toast mUpdateOngoingToast = null;

    /** Needed to show the correct View object when an Updater object has finished run */
    private boolean mIsTrialSubscription = false;

    /** Needed to show the correct View object when an Updater object has finished run */
    private boolean mIsViewEnabled = false;

    /** Has a post activation activity been started? */
    private boolean mIsPostActivationDisplayed = false;

    /** Is the Activate button in final state (till activity onDestroy)? */
    private boolean mIsActivateButtonFinalState = false;

    /** Is subscription process going on? */
    private boolean mIsSubscription = false;

    /** The subscription number */
    private String mSubscriptionNumber = null;

    /** The activation file path */
    private String mActivationFilePath = null;

    /** The long subscription number used with sms activation */
    private String mSubscriptionNumberLong = null;

    /**
     * Saves before rebuilding because setUpViews inflates fresh views and ends in restoreView,
     * which reads the same preferences back; saving afterwards would make the new views show older
     * state. When the form was never built (direct SMS or file activation), setUpViews does
     * nothing and only the save happens.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        saveView();
        setUpViews();
    }

    @Override
    public void onClick(View view) {
        // Only the bottom OK button is routed here; clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.BOTTOM_OK_BUTTON:
                onActivateButtonClicked();
                break;
            default:
                break;
        } // switch()
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Position is the spinner index, compared with the type constants (0 trial, 1 subscription
        // number); a missing Updater counts as not running.
        Updater updater = RuntimeEngine.getUpdater();
        boolean isUpdaterRunning = (updater != null) ? updater.isRunning() : false;
        switch (position) {
            case SUBSCRIPTION_TYPE_SUBSCRIPTION_NUMBER:
                mSubscriptionNumberLabel.setVisibility(View.VISIBLE);
                mSubscriptionNumberEditTextComponents.setVisibility(View.VISIBLE);
                // The trial flag set here is read later by onActivateButtonClicked and
                // onUpdateRunStateChanged to pick the activation code and the enable rule.
                mIsTrialSubscription = false;

                // Enable or disable the activate button based on activate button final state and on
                // subscription number EditTextComponents content
                if (!mIsActivateButtonFinalState) {
                    // Both conditions must hold, e.g. a matching number while the Updater runs
                    // gives a disabled button; the final-state guard keeps a pressed button from
                    // being re-enabled by a selection change.
                    mActivateButton.setEnabled(mSubscriptionNumberEditTextComponents.isPatternMatched() && !isUpdaterRunning);
                }
                break;
            case SUBSCRIPTION_TYPE_FREE_TRIAL:
                mSubscriptionNumberLabel.setVisibility(View.INVISIBLE);
                mSubscriptionNumberEditTextComponents.setVisibility(View.INVISIBLE);
                mIsTrialSubscription = true;

                // Enable or disable the activate button based on whether the Updater is running
                if (!mIsActivateButtonFinalState) {
                    // Trial mode has no input to check, so only a running Updater disables the
                    // button.
                    mActivateButton.setEnabled(!isUpdaterRunning);
                }
                break;
            default:
                break;
        } // switch()
    } // ProductActivationActivity.onItemSelected

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public void onSubscriptionNumberTextChanged(boolean isPatternMatched) {
        // Called by the subscription number components on each text change; the button follows the
        // pattern match and the Updater state without consulting mIsActivateButtonFinalState.
        Updater updater = RuntimeEngine.getUpdater();
        boolean isUpdaterRunning = (updater != null) ? updater.isRunning() : false;
        mActivateButton.setEnabled(isPatternMatched && !isUpdaterRunning);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialogs are built on first showDialog for each id; an unknown id yields null.
        Dialog dialog = null;
        switch (id) {
            case SUBSCRIPTION_NUMBER_NOT_VALID_DIALOG:
                dialog = createSubscriptionNumberNotValidDialog();
                break;
            case LICENSE_FILE_NOT_VALID_DIALOG:
                dialog = createLicenseFileNotValidDialog();
                break;
            default:
                break;
        }
        return dialog;
    } // ProductActivationActivity.onCreateDialog

    @Override
    public void onUpdateRunStateChanged(boolean isUpdaterRunning) {
        // When the Updater is not running
        if (!isUpdaterRunning) {
            // Cancel "Update ongoing" toast message
            cancelUpdateOngoingToast();

            // Refresh the View object if UpdaterActivity is destroyed
            if (mIsUpdaterActivityDestroyed) {
                // Obtain subscription state from subscription manager
                SubscriptionManager subscriptionManager = RuntimeEngine.getSubscriptionManager();
                // A missing manager is treated as Expired, which is not Undefined, so it takes the
                // finish branch rather than the retry branch.
                ServiceState state = (subscriptionManager != null) ? subscriptionManager.getSubscriptionStatus() : ServiceState.Expired;

                // No subscription is active, activation failed. Update view accordingly.
                if (state == ServiceState.Undefined) {
                    FsLog.e(LOG_TAG, "onUpdateRunStateChanged(): activation failed!");
                    if (mActivateButton != null) {
                        mActivateButton.setText(R.string.RETRY);
                    }
                    // Clearing the final state lets the rebuild step below enable the button again
                    // for a retry; clearing the destroyed flag stops a later stop event from
                    // repeating this outcome.
                    mIsActivateButtonFinalState = false;
                    mIsUpdaterActivityDestroyed = false;
                } else {
                    // finish only marks the activity to close, so showPostActivation still runs
                    // and starts its screens from this context.
                    finish();
                    showPostActivation();
                } // if
            } // if
        } // if

        // Reconstruct view
        if (!mIsActivateButtonFinalState && mActivateButton != null) {
            // The rule is chosen by mIsTrialSubscription, which stays false when no spinner
            // exists.
            if (mIsTrialSubscription) {
                mActivateButton.setEnabled(!isUpdaterRunning);
            } else {
                mActivateButton.setEnabled(mSubscriptionNumberEditTextComponents.isPatternMatched() && !isUpdaterRunning);
            }
        }
    } // ProductActivationActivity.onUpdateRunStateChanged

    /*
     * Override from Activity.
     *
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Override base method
        super.onCreate(savedInstanceState, 0);

        // Preferences are wiped on every create so button text, type and finish flag left by an
        // earlier instance do not carry over; the flag is reset to false so restoreView in the
        // coming onResume does not close this new instance.
        mSharedPreferences = getPreferences(MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.clear();
            editor.putBoolean(SHOULD_ACTIVITY_FINISH, false); // Setting default value
            editor.commit();
        }

               
        // Start product activation
        // Check subscription
        mIsSubscription = isSubscription();

        // Check sms and activation file if not a subscription
        boolean isValid = false;
        // Only plain activation checks the direct paths. Because of the short-circuit, a
        // successful SMS check skips reading the activation file, leaving mSubscriptionNumber and
        // mActivationFilePath null; a failed SMS check leaves mSubscriptionNumberLong null and
        // lets the file check fill or clear the other two.
        if (!mIsSubscription) {
            if (isActivationWithSms() || isActivationWithLicenseFile()) {
                isValid = true;
            }
        }
        // Start activation in UpdaterActivity
        if (isValid) {
            // Exactly one of the two numbers is non-null here, depending on which check passed;
            // the form is never built on this path, so a failed result simply closes the activity
            // in onActivityResult.
            startActivation(mSubscriptionNumber, mSubscriptionNumberLong);
        } else {
            // Enable views to be displayed to user
            mIsViewEnabled = true;
            // The flag must be set first, because setUpViews builds nothing without it.
            setUpViews();
        }

        // Set the activity result
        setResult(RESULT_FIRST_USER);

        // Get the Updater instance
        Updater updater = RuntimeEngine.getUpdater();
        // The listener is removed in onDestroy; calling the handler at once applies an update
        // already in progress to the button.
        if (updater != null) {
            updater.addUpdateRunStateChangedListener(this);
            onUpdateRunStateChanged(updater.isRunning());
        }
    } // ProductActivationActivity.onCreate

    @Override
    protected void onPause() {
        // Persisting on pause lets restoreView bring the widgets back when the activity resumes.
        saveView();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // restoreView may finish the activity when the finish flag was stored after a successful
        // activation.
        restoreView();
        super.onResume();
    }

    /*
     *  Override from Activity.
     *
     *@see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome is taken from the subscription status rather than from resultCode; a missing
        // manager counts as Undefined here, so it is read as a failure.
        switch(requestCode) {
            // UpdaterActivity finishes
            case UPDATER_ACTIVITY_REQUEST_CODE:
                // Obtain subscription state from subscription manager
                SubscriptionManager subscriptionManager = RuntimeEngine.getSubscriptionManager();
                ServiceState state = (subscriptionManager != null) ? subscriptionManager.getSubscriptionStatus() : ServiceState.Undefined;

                // Subscription is active, activation successful
                if (state != ServiceState.Undefined) {
                    FsLog.d(LOG_TAG, "onActivityResult(): activation successful!");
                    // RESULT_OK replaces the RESULT_FIRST_USER set in onCreate, and the stored
                    // flag makes restoreView in the following onResume finish again should the
                    // activity come back.
                    setResult(RESULT_OK);
                    if (mSharedPreferences != null) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean(SHOULD_ACTIVITY_FINISH, true);
                        editor.commit();
                    }
                    finish();
                    // Post-activation screens are shown only for activation, not when started from
                    // BuyActivity.
                    if (!mIsSubscription) {
                        showPostActivation();
                    }
                } else if (!mIsViewEnabled) {
                    FsLog.d(LOG_TAG, "onActivityResult(): activating with .xml; finishing...");
                    finish();
                } else {
                    // Result code 1 is logged as the user leaving UpdaterActivity; the flag hands
                    // the final outcome to onUpdateRunStateChanged when the Updater stops, and
                    // showUpdateOngoingToast allows showing because of that flag.
                    if (resultCode == 1) {
                        FsLog.d(LOG_TAG, "onActivityResult(): user navigated away from UpdaterActivity! show toast...");

                        // User navigated away from UpdaterActivity, show
                        // "update is ongoing" message toast
                        mIsUpdaterActivityDestroyed = true;
                        showUpdateOngoingToast();
                    } else if (resultCode != 5) {
                        FsLog.d(LOG_TAG, "onActivityResult(): activation failed!");
                        mActivateButton.setEnabled(true);
                        mActivateButton.setText(R.string.RETRY);
                        mIsActivateButtonFinalState = false;
                    } 
                    // Code 5, logged as a cancel, re-enables the button but keeps its current
                    // text.
                    if (resultCode == 5) {
                        FsLog.d(LOG_TAG, "onActivityResult(): activation cancelled!");
                        mActivateButton.setEnabled(true);
                        mIsActivateButtonFinalState = false;
                    }
                } // if
                break;
            default:
                FsLog.e(LOG_TAG, "Unknown request code!!");
                break;
        } // switch()
        // The button state is stored right away because onResume runs next and its restoreView
        // would otherwise put back the text and enabled flag saved in onPause.
        if (mSharedPreferences != null) {
            if (mActivateButton != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SAVED_ACTIVATE_BUTTON_TEXT, mActivateButton.getText().toString());
                editor.putBoolean(SAVED_ACTIVATE_BUTTON_ENABLED, mActivateButton.isEnabled());
                editor.commit();
            } // if
        } // if
    } // ProductActivationActivity.onActivityResult

    /*
     * Override from Activity.
     *
     * Called when the application is about to destroy; perform any final cleanup before the
     * activity becomes destroyed.
     * Unregister from UpdateRunStateChanged events and cancel "Update is ongoing" toast message.
     */
    @Override
    protected void onDestroy() {
        // BrowserActivity is opened once when the RuntimeEngine start-browser flag is set, no
        // post-activation screen was started and the subscription is not Undefined; the flag is
        // cleared first so it is not opened again.
        SubscriptionManager subscriptionManager = RuntimeEngine.getSubscriptionManager();
        ServiceState state = (subscriptionManager != null) ? subscriptionManager.getSubscriptionStatus() : ServiceState.Undefined;
        if(RuntimeEngine.getStartBrowser() && !mIsPostActivationDisplayed && state != ServiceState.Undefined) {
            RuntimeEngine.setStartBrowser(false);
            Intent bkIntent = new Intent(Intent.ACTION_VIEW);
            bkIntent.setClass(this, BrowserActivity.class);
            startActivity(bkIntent);
        }
        // Unregistering stops Updater callbacks from reaching this instance after it is destroyed.
        Updater updater = RuntimeEngine.getUpdater();
        if (updater != null) {
            updater.removeUpdateRunStateChangedListener(this);
        }
        cancelUpdateOngoingToast();
        super.onDestroy();
    }

    /**
     * Show Post activation Activity.
     */
    private void showPostActivation() {
        // The two checks are independent: any status other than Expired starts
        // PostActivationActivity, and an anti-theft-only subscription also starts
        // AntiTheftPostActivationActivity, so both can open. A missing manager reads as Expired;
        // NO_HISTORY keeps these screens off the back stack, and mIsPostActivationDisplayed
        // suppresses the browser launch in onDestroy.
        SubscriptionManager subscriptionManager = RuntimeEngine.getSubscriptionManager();
        ServiceState state = (subscriptionManager != null) ? subscriptionManager.getSubscriptionStatus() : ServiceState.Expired;
        if(state != ServiceState.Expired) {
            mIsPostActivationDisplayed = true;
            Intent pintent = new Intent(Intent.ACTION_VIEW);
            pintent.setClass(this, PostActivationActivity.class);
            pintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(pintent);
        }
        // Anti-Theft is the only active subscription, show AntiTheftPostActivationActivity
           if (subscriptionManager != null && subscriptionManager.isAntiTheftOnlySubscription()) {
               mIsPostActivationDisplayed = true;
            Intent pintent = new Intent(Intent.ACTION_VIEW);
            pintent.setClass(this, AntiTheftPostActivationActivity.class);
            pintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(pintent);
        }
    }

    /**
     * Save the View components states. This is needed in case the application gets terminated
     * while it's in background and it's reset back to life by OS.
     */
    private void saveView() {
        // Save Views states to preference store
        if (mSharedPreferences != null) {
            // All values go into one editor and are committed together; the null checks cover the
            // direct activation path, where setUpViews never built the views.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (mSubscriptionTypeSpinner != null) {
                editor.putInt(SAVED_SUBSCRIPTION_TYPE, mSubscriptionTypeSpinner.getSelectedItemPosition());
            }
            if (mActivateButton != null) {
                editor.putString(SAVED_ACTIVATE_BUTTON_TEXT, mActivateButton.getText().toString());
                editor.putBoolean(SAVED_ACTIVATE_BUTTON_ENABLED, mActivateButton.isEnabled());
            }
            if (mSubscriptionNumberEditTextComponents != null) {
                mSubscriptionNumberEditTextComponents.saveState(editor);
            }
            editor.commit();
        }
    }

    /*
     * Restore the instance state of the Views.
     *
     * This method is needed in case the application gets terminated while it's in background
     * and it's reset back to life by OS.
     */
    private void restoreView() {
        // Restore Views states from preference store
        if (mSharedPreferences != null) {
            
            // finish does not return early, so the remaining restore steps still run on a closing
            // activity.
            boolean shouldFinish = mSharedPreferences.getBoolean(SHOULD_ACTIVITY_FINISH, false);
            if (shouldFinish) {
                FsLog.d(LOG_TAG, "restoreView(): activity should finish; finishing...");
                finish();
            }

            // The saved type defaults to free trial and is applied only to a visible spinner with
            // an index in range, e.g. 1 with two entries is applied while 5 is ignored; only the
            // number type reveals the field here.
            int subscriptionType = mSharedPreferences.getInt(SAVED_SUBSCRIPTION_TYPE, SUBSCRIPTION_TYPE_FREE_TRIAL);
            if ( (mSubscriptionTypeSpinner != null) &&
                 (mSubscriptionTypeSpinner.getVisibility() == View.VISIBLE) &&
                 (subscriptionType >= 0) && (subscriptionType < mSubscriptionTypeSpinner.getCount()) )
            {
                mSubscriptionTypeSpinner.setSelection(subscriptionType);
                if (subscriptionType == SUBSCRIPTION_TYPE_SUBSCRIPTION_NUMBER) {
                    mSubscriptionNumberLabel.setVisibility(View.VISIBLE);
                    mSubscriptionNumberEditTextComponents.setVisibility(View.VISIBLE);
                } // if
            } // if
            if (mSubscriptionNumberEditTextComponents != null) {
                // The components read back the state they wrote through saveState in saveView.
                mSubscriptionNumberEditTextComponents.restoreState(mSharedPreferences);
            } // if
            // Without saved values the button shows the ACTIVATE text and is disabled.
            String activateButtonText = mSharedPreferences.getString(SAVED_ACTIVATE_BUTTON_TEXT, getString(R.string.ACTIVATE));
            if (mActivateButton != null && activateButtonText != null) {
                mActivateButton.setText(activateButtonText);
                boolean activateButtonEnabled = mSharedPreferences.getBoolean(SAVED_ACTIVATE_BUTTON_ENABLED, false);
                mActivateButton.setEnabled(activateButtonEnabled);
            }
        }

        // Show "Update ongoing" toast
        Updater updater = RuntimeEngine.getUpdater();
        // The closing call recomputes the enabled state from the Updater, overriding the restored
        // flag unless the button is in its final state.
        boolean isUpdaterRunning = (updater != null) ? updater.isRunning() : false;
        if (isUpdaterRunning) {
            showUpdateOngoingToast();
        }
        onUpdateRunStateChanged(isUpdaterRunning);
    } // ProductActivationActivity.restoreView

    /**
     * Called when the activate button is clicked.
     */
    private void onActivateButtonClicked() {
        // In number mode an invalid code returns with the button untouched, the dialog coming from
        // isSubscriptionNumberValid; trial mode uses the trial code from resources instead of user
        // input.
        String activationCode = null;
        if (!mIsTrialSubscription) {
            activationCode = mSubscriptionNumberEditTextComponents.getText();
            if (!isSubscriptionNumberValid(activationCode)) {
                return;
            }
        } else {
            activationCode = getString(R.string.MSP_TRIAL_ACTIVATION_CODE);
        }
        mActivateButton.setEnabled(false);
        // Final state keeps spinner changes and run-state callbacks from re-enabling the button
        // until onActivityResult or onUpdateRunStateChanged resets it.
        mIsActivateButtonFinalState = true;
        // Convert user activation code to MSP format before passing to activation
        startActivation(SubscriptionNumber.getMspFormat(activationCode), null);
    }

    /**
     * Activates the product with given activation code
     *
     * @param activationCode activation code.
     */
    private void startActivation(String activationCode, String activationCodeLong) {
        // mActivationFilePath comes from the field, not a parameter: null unless
        // isActivationWithLicenseFile ran, and empty when it found no valid file. The request code
        // routes the result to onActivityResult.
        Intent startUpdaterIntent = new Intent();
        startUpdaterIntent.setClass(this, UpdaterActivity.class);
        startUpdaterIntent.putExtra("com.telteno.core.UpdaterParameterSubscriptionNumber", activationCode);
        startUpdaterIntent.putExtra("com.telteno.core.UpdaterParameterIsActivation", true);
        startUpdaterIntent.putExtra("com.telteno.core.UpdaterParameterIsManualUpdate", true);
        startUpdaterIntent.putExtra("com.telteno.core.UpdaterParameterActivationFilePath", mActivationFilePath);
		startUpdaterIntent.putExtra("com.telteno.core.UpdaterParameterSubscriptionNumberLong", activationCodeLong);

        startActivityForResult(startUpdaterIntent, UPDATER_ACTIVITY_REQUEST_CODE);
    } // ProductActivationActivity.startActivation

    /**
     * Check if subscription number is valid. If not valid, show dialog.
     *
     * @param subscriptionNumber is the subscription number to use.
     *
     * @return true if entered subscription number seems to be valid, false otherwise.
     */
    private boolean isSubscriptionNumberValid(String subscriptionNumber) {
        // Focus moves to the number field before the dialog appears, so it is active once the
        // dialog is dismissed.
        boolean isValid = SubscriptionNumber.isValid(subscriptionNumber);
        if (!isValid) {
            mSubscriptionNumberEditTextComponents.requestFocus();
            showDialog(SUBSCRIPTION_NUMBER_NOT_VALID_DIALOG);
        } // if
        return isValid;
    } // ProductActivationActivity.isSubscriptionNumberValid

    /**
     * Create the subscription number is not valid dialog object.
     *
     * @return the subscription number is not valid dialog object.
     */
    private Dialog createSubscriptionNumberNotValidDialog() {
        // Both dialog factories share createNotificationDialog and differ only in message text.
        Dialog dialog = createNotificationDialog(getString(R.string.SUBSCRIPTION_NUMBER_NOT_VALID));
        return dialog;
    } // ProductActivationActivity.createSubscriptionNumberNotValidDialog
    
    /**
     * Create the license file is not valid dialog object.
     *
     * @return the license file is not valid dialog object.
     */
    private Dialog createLicenseFileNotValidDialog() {
        Dialog dialog = createNotificationDialog(getString(R.string.LICENSE_FILE_NOT_VALID));
        return dialog;
    } // ProductActivationActivity.createLicenseFileNotValidDialog
    
    /**
     * Create a notification dialog object.
     * @param message to be used in dialog.
     * @return notification dialog.
     */
    private Dialog createNotificationDialog(CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ACTIVATION_TITLE));
        builder.setMessage(message);

        // Not cancelable, so only the OK button closes the dialog.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Create the bottom layout components.
     */
    private void addBottomLayoutComponents() {
        // The button starts disabled; restoreView and onUpdateRunStateChanged decide its final
        // enabled state after this runs.
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.BOTTOM_LAYOUT);
        View view = LayoutInflater.from(this).inflate(R.layout.fsms_bottom_two_button, null);
        bottomLayout.addView(view);

        mActivateButton = (Button) findViewById(R.id.BOTTOM_OK_BUTTON);
        if (mActivateButton != null) {
            if (mIsSubscription) {
                mActivateButton.setText(R.string.SUBSCRIBE);
            } else {
                mActivateButton.setText(R.string.ACTIVATE);
            }
            mActivateButton.setEnabled(false);
            mActivateButton.setOnClickListener(this);
        }
        // Set button names to default values if not previously saved
        if (mSharedPreferences != null) {
            // DEFAULT_VALUE acts as a marker for no stored text, so the initial label is stored
            // only once and a saved Retry label survives a rebuild from onConfigurationChanged.
            String prefActivateButtonText = mSharedPreferences.getString(SAVED_ACTIVATE_BUTTON_TEXT, DEFAULT_VALUE);
            if (prefActivateButtonText.equals(DEFAULT_VALUE)) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SAVED_ACTIVATE_BUTTON_TEXT, mActivateButton.getText().toString());
                editor.commit();
            }
        }
    } // ProductActivationActivity.addBottomLayoutComponents

    /**
     * Create the body layout components.
     */
    private void addBodyLayoutComponents() {
        // Started from BuyActivity, the subscribe layout shows the current subscription number in
        // display format; otherwise the activation layout is used.
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (mIsSubscription) {
            inflater.inflate(R.layout.fsms_subscribe, bodyLayout);
            TextView subscribeLabel = (TextView)findViewById(R.id.SUBSCRIBE_MESSAGE);
            String sn = RuntimeEngine.getApplicationSettings().getSubscriptionNumber();
            String subsNumbText = getResources().getString(R.string.CURRENT_SUBSCRIPTION_NUMBER_NOTIFICATION, SubscriptionNumber.getDisplayFormat(sn)); 
            subscribeLabel.setText(subsNumbText);
        } else {
            inflater.inflate(R.layout.fsms_product_activation, bodyLayout);      

            // Offer the subscription type choice only if a trial activation code exists
            String trialType = getString(R.string.MSP_TRIAL_ACTIVATION_CODE);
            // A non-blank trial code shows the type spinner and extends the description; otherwise
            // the spinner stays null and the number field is shown directly, so number mode is the
            // only mode.
            if (!trialType.trim().equals("")) {
                ((TextView) findViewById(R.id.PRODUCT_ACTIVATION_SUBSCRIPTION_TYPE_LABEL)).setVisibility(View.VISIBLE);
                TextView activationDescr = (TextView) findViewById(R.id.PRODUCT_ACTIVATION_MESSAGE);
                String descr = getResources().getString(R.string.PRODUCT_ACTIVATION_MESSAGE_TEXT);
                descr += getResources().getString(R.string.PRODUCT_ACTIVATION_MESSAGE_TEXT_TRIAL);
                activationDescr.setText(descr);
                mSubscriptionTypeSpinner = (Spinner)findViewById(R.id.PRODUCT_ACTIVATION_SUBSCRIPTION_TYPE_SPINNER); 
                mSubscriptionTypeSpinner.setVisibility(View.VISIBLE); 
                mSubscriptionTypeSpinner.setOnItemSelectedListener(this);
            } else {
                ((TextView) findViewById(R.id.SUBSCRIPTION_NUMBER_LABEL)).setVisibility(View.VISIBLE);
                ((SubscriptionNumberEditTextComponents) findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_COMPONENTS)).setVisibility(View.VISIBLE);
            }
        }
        // Looked up after either branch; the null check covers layouts without the number
        // components.
        mSubscriptionNumberLabel = (TextView) findViewById(R.id.SUBSCRIPTION_NUMBER_LABEL);
        mSubscriptionNumberEditTextComponents = (SubscriptionNumberEditTextComponents) findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_COMPONENTS);
        if (mSubscriptionNumberEditTextComponents != null) {
            mSubscriptionNumberEditTextComponents.setOnSubscriptionNumberEditTextComponentsListener(this);
        } // if
    } // ProductActivationActivity.addBodyLayoutComponents

    /**
     * Setup the activity body components. Populate them with default content.
     */
    private void setUpViews() {
        // Order matters: the body and button must exist before restoreView, which writes into the
        // spinner, number field and button.
        if (mIsViewEnabled) {
            setTheme(android.R.style.Theme_NoTitleBar);
            baseSetContentView();
            addBodyLayoutComponents();
            addBottomLayoutComponents();
            restoreView();
            if (mIsSubscription) {
                setBannerSubTitle(R.string.SUBSCRIBE_TITLE);
            } else {
                setBannerSubTitle(R.string.ACTIVATION_TITLE);
            }
        } // if
    } // ProductActivationActivity.setUpViews

    /**
     * Check if calling activity was BuyActivity
     * @return true if Buy Activity was called
     */
    private boolean isSubscription() {
        boolean ret = false;
        // getCallingActivity is non-null only when started for a result; this check decides
        // subscribe versus activate in layout, labels and post-activation handling.
        ComponentName cn = getCallingActivity();
        if(cn != null && cn.getClassName().equals(BuyActivity.class.getName())) {
            ret = true;
        }
        return ret;
    }

    /**
     * Check for activation with xml file
     * @return true if a valid activation file was found
     */
    private boolean isActivationWithLicenseFile() {
        ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
        ActivationFile activFile = new ActivationFile(this);
        // Any result other than 2 clears number, path and server address to empty strings, and
        // only result 1 also shows the invalid license dialog.
        int result = activFile.read();
        // 2 = valid activation file, 1 = invalid activation file
        if(result == 2) {
            mSubscriptionNumber = activFile.getSubscriptionNumber();
            mActivationFilePath = activFile.getFilePath();
            applicationSettings.setActivationFileUpdateServerAddress(activFile.getServerAddress());
        } else {
            mSubscriptionNumber = "";
            mActivationFilePath = "";
            applicationSettings.setActivationFileUpdateServerAddress("");
            if(result == 1) {
               showDialog(LICENSE_FILE_NOT_VALID_DIALOG);
            }
        }
        return result == 2;
    }

    /**
     * Check for activation with sms
     * @return true if a long subscription number and an sms activation server address exist
     */
    private boolean isActivationWithSms() {
        // Both the long subscription number and the SMS server address must be non-empty;
        // otherwise the field is reset to null, and the return value is read from the field.
        ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
        String address = applicationSettings.getLongSubscriptionNumber();
        String hostAddress = applicationSettings.getActivationSmsServerAddress();
        if(!address.isEmpty() && hostAddress.length() > 0) {
            mSubscriptionNumberLong = address;
        } else {
            mSubscriptionNumberLong = null;
        }
        // Check existence of subscription and activation host address
        return (mSubscriptionNumberLong != null);
    }

    /**
     * Shows the "Update is ongoing" toast to the user.
     */
    private void showUpdateOngoingToast() {
        // The toast is built once and reused; it shows only when the button is not final or the
        // user has left UpdaterActivity, so it stays hidden while an activation started here runs
        // in the foreground.
        if (mUpdateOngoingToast == null) {
            mUpdateOngoingToast = Toast.makeText(this, R.string.UPDATE_IS_ONGOING,
                    getResources().getInteger(R.integer.TOAST_DURATION));
        }
        if (mUpdateOngoingToast != null) {
            if (!mIsActivateButtonFinalState || mIsUpdaterActivityDestroyed) {
                mUpdateOngoingToast.show();
            }
        }
    }

    /**
     * Cancels the "Update is ongoing" toast; doesn't do anything if the toast is not visible.
     */
    private void cancelUpdateOngoingToast() {
        // Called on destroy and whenever the Updater stops; it does nothing before the toast was
        // first built.
        if (mUpdateOngoingToast != null) {
            mUpdateOngoingToast.cancel();
        }
    }
}
