/*
 * Shows the anti-theft preference screen and puts the remote anti-theft checkbox behind a
 * master-password dialog. The checkbox listener always rejects the direct change. It remembers the
 * requested value and opens RemoteAntitheftDialog, whose OK handler stores the setting and ticks
 * the box only when the typed password matches. While that dialog is open, its visibility, the
 * requested value and the typed text are saved in onSaveInstanceState. They are replayed through
 * the same listener in onRestoreInstanceState, so a recreated activity reopens the dialog.
 * onResume and onWindowFocusChanged resync the checkbox with the stored setting and lock-screen
 * readiness.
 */
package com.telteno.antitheft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.telteno.browser.R;

/**
 * User settings menu for anti-theft etc.
 */
public class AntitheftPreferencesActivity extends PreferenceActivity {
    private AntiTheftSettings mAntiTheftSettings;
    private AlertNumberDialogPreference mAlertNumberDialogPreference;
    private CheckBoxPreference mRemoteAntitheft;
    private PreferenceScreen mLockPatternPreferences;
    private RemoteAntitheftDialog mRemoteAntitheftDialog;
    private EditText mPasswordField;
    /**
     * Value the user asked for when toggling the checkbox. It is written to settings only after
     * the dialog's password check succeeds.
     */
    private boolean mNewRemoteAntitheftSettingsValue = false;
    /**
     * Password text restored from saved state. It is handed to the dialog on the next show and
     * then cleared, so it pre-fills the field once.
     */
    private String mInputPassword;
    
    // State from onCreate(), carried over again in onSaveInstanceState().
    private Bundle mSavedInstanceState;
    
    private static final String REMOTE_ANTITHEFT_PASSWORD_DIALOG =
            "remote_antitheft_password_dialog";
    private static final String REMOTE_ANTITHEFT_PASSWORD_FIELD_VALUE =
            "remote_antitheft_password_field_value";
    private static final String REMOTE_ANTITHEFT_NEW_VALUE =
            "remote_antitheft_new_value";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fsms_antitheft_preferences);

        mSavedInstanceState = savedInstanceState;
        mAntiTheftSettings = AntiTheft.getAntiTheftSettings();
        mAlertNumberDialogPreference =
                (AlertNumberDialogPreference) findPreference(
                        getString(R.string.ALERT_NUMBER_PREFERENCE_KEY));
        mRemoteAntitheftDialog = new RemoteAntitheftDialog(this);
        mRemoteAntitheft = (CheckBoxPreference) findPreference(
                getString(R.string.REMOTE_ANTITHEFT_PREFERENCE_KEY));
        mRemoteAntitheft.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (AntiTheft.isLockScreenReady()) {
                            // Non-Boolean values compare unequal to the boxed true and count as
                            // false.
                            mNewRemoteAntitheftSettingsValue = newValue.equals(true);
                            mRemoteAntitheftDialog.setInputPassword(mInputPassword);
                            mInputPassword = null;
                            mRemoteAntitheftDialog.show();
                        } else {
                            // Without a ready lock screen, no password is asked; only a hint is
                            // shown and the checkbox stays as it was.
                            showMessageDialog(R.string.REMOTE_ANTITHEFT_USER_HINT);
                        }

                        // Since we are asynchronously asking password, the stored preferences should
                        // not be touched here. The setRemoteAntitheftEnabled will be handled in
                        // dialog button handler.
                        return false;
                    }
        });
        mLockPatternPreferences =
                (PreferenceScreen) findPreference(getString(R.string.LOCK_PATTERN_PREFERENCE_KEY));
    }

    @Override
    protected void onDestroy() {
        if (mRemoteAntitheftDialog.isShowing()) {
            mRemoteAntitheftDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies everything from the creation bundle first, then writes the dialog keys on top of
        // it.
        if (mSavedInstanceState != null)
            outState.putAll(mSavedInstanceState);
        boolean dialogShowing = mRemoteAntitheftDialog.isShowing();
        outState.putBoolean(REMOTE_ANTITHEFT_PASSWORD_DIALOG, dialogShowing);
        // The requested value and field text are saved only while the dialog is showing.
        // mPasswordField is the field that the dialog constructor assigned.
        if (dialogShowing) {
            outState.putBoolean(REMOTE_ANTITHEFT_NEW_VALUE, mNewRemoteAntitheftSettingsValue);
            outState.putString(REMOTE_ANTITHEFT_PASSWORD_FIELD_VALUE,
                    mPasswordField.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        mInputPassword = null;
        if (state.getBoolean(REMOTE_ANTITHEFT_PASSWORD_DIALOG)) {
            mInputPassword = state.getString(REMOTE_ANTITHEFT_PASSWORD_FIELD_VALUE);
            // Calls the listener directly with the saved value. This sets
            // mNewRemoteAntitheftSettingsValue, pre-fills the field from mInputPassword and shows
            // the dialog again. If the lock screen is not ready, the hint is shown instead.
            mRemoteAntitheft.getOnPreferenceChangeListener().onPreferenceChange(mRemoteAntitheft,
                    state.getBoolean(REMOTE_ANTITHEFT_NEW_VALUE));
        }
        super.onRestoreInstanceState(state);
    }


    protected void onResume() {
        super.onResume();

        // Show the alert number if defined, or text informing of
        // no alert number defined
        String smsAlertNumber = mAntiTheftSettings.getSmsAlertNumber();
        // A null or empty alert number shows the "not set" text instead of the number.
        mAlertNumberDialogPreference.setSummary(
                ((smsAlertNumber != null) && (smsAlertNumber.length() > 0)) ?
                AntiTheft.getAntiTheftSettings().getSmsAlertNumber() :
                getString(R.string.ALERT_NUMBER_NOT_SET));
        // Checked only when the lock screen is ready and the stored flag is set. A stored true
        // still shows unchecked without a ready lock screen.
        mRemoteAntitheft.setChecked(AntiTheft.isLockScreenReady() &&
                mAntiTheftSettings.getRemoteAntitheftEnabled());

        boolean enabled = AntiTheft.getSystemSettingsBoolean(
                Settings.Secure.LOCK_PATTERN_ENABLED);
        // The lock pattern preference screen is disabled once the system lock pattern setting
        // reads true.
        mLockPatternPreferences.setEnabled(!enabled);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        boolean ready = AntiTheft.isLockScreenReady();
        // Runs again after dialogs close, so a rejected toggle or a wrong password leaves the
        // checkbox showing the stored value.
        if (!ready) {
            mRemoteAntitheft.setChecked(false);
        } else {
            mRemoteAntitheft.setChecked(mAntiTheftSettings.getRemoteAntitheftEnabled());
        }

        super.onWindowFocusChanged(hasFocus);
    }

    private void showMessageDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ANTI_THEFT));
        builder.setMessage(getString(messageId));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Built once in onCreate. Its constructor assigns the outer mPasswordField, which
     * onSaveInstanceState and setInputPassword depend on.
     */
    private class RemoteAntitheftDialog extends AlertDialog {
        protected RemoteAntitheftDialog(Context context) {
            super(context);
            View view = getLayoutInflater().inflate(R.layout.fsms_unlock_dialog_layout, null);
            mPasswordField = (EditText) view.findViewById(R.id.PASSWORD_EDITTEXT);
            final AntiTheftSettings antitheftSettings = AntiTheft.getAntiTheftSettings();
            setView(view);
            this.setTitle(getString(R.string.ANTITHEFT_PRODUCT_NAME));
            this.setButton(getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The master password is read at click time, not when the dialog was built,
                    // and the typed text is trimmed before comparison.
                    String password = antitheftSettings.getMasterPassword();
                    String inputPassword = mPasswordField.getText().toString().trim();

                    if (PasswordManager.checkPassword(password, inputPassword)) {
                        // OK was pressed and password matches, enable/disable
                        // remote antitheft
                        mAntiTheftSettings.setRemoteAntitheftEnabled(
                                mNewRemoteAntitheftSettingsValue);
                        mRemoteAntitheft.setChecked(
                                mNewRemoteAntitheftSettingsValue);
                    } else {
                        // Apparently OK was pressed but password did not match
                        showMessageDialog(R.string.PASSWORD_INVALID);
                    }
                }
            });
        }

        public void setInputPassword(String password) {
            mPasswordField.setText(password);
            return;
        }
    }
}
