/*
 * Preference dialog that sets the master password the first time or changes it afterwards.
 * onPrepareDialogBuilder builds the view, hides the old-password section when no password is
 * stored and limits each field to 32 characters. It also installs an OK handler that validates the
 * input. setMasterPassword applies PasswordPolicy, stores an accepted password and starts
 * SettingListenerService. Every outcome shows a message through showMessageDialog, whose OK
 * reopens this preference dialog unless the password was just changed, so the user can try again.
 */
package com.telteno.antitheft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telteno.browser.R;
import com.telteno.common.PasswordPolicy;

/**
 * User password change dialog
 */
public class ChangePasswordDialogPreference extends DialogPreference {
    private Context mContext;
    private Intent mSettingsListenerIntent;
    /**
     * Set only when a password is stored and reset each time the dialog is prepared. The message
     * dialog reads it to decide whether to reopen.
     */
    private boolean mPasswordChanged;

    public ChangePasswordDialogPreference(Context context, AttributeSet attrs) {

        super(context, attrs);

        mContext = context;

        // Explicit intent to SettingListenerService, started after each successful change.
        mSettingsListenerIntent = new Intent();
        mSettingsListenerIntent.setClass(context,
                SettingListenerService.class);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mPasswordChanged = false;
        LayoutInflater inflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.fsms_antitheft_change_password, null);
        builder.setView(view);

        final LinearLayout changePasswordLayout =
                (LinearLayout) view.findViewById(R.id.CHANGE_PASSWORD_LAYOUT);

        final AntiTheftSettings antitheftSettings = AntiTheft.getAntiTheftSettings();
        final String password = antitheftSettings.getMasterPassword();
        // Show/Hide Old password checking area; an empty stored password counts as none set
        if (password == null || password.length() == 0) {
            changePasswordLayout.setVisibility(View.GONE);
        } else {
            changePasswordLayout.setVisibility(View.VISIBLE);
        }

        // The same 32-character LengthFilter array is applied to the old, new and confirm fields.
        InputFilter [] filter = {new InputFilter.LengthFilter(PasswordPolicy.MAX_LENGTH)};
        EditText editText = (EditText) view.findViewById(R.id.OLD_PASSWORD_EDITTEXT);
        editText.getText().setFilters(filter);
        editText = (EditText) view.findViewById(R.id.NEW_PASSWORD_EDITTEXT);
        editText.getText().setFilters(filter);
        editText = (EditText) view.findViewById(R.id.CONFIRM_PASSWORD_EDITTEXT);
        editText.getText().setFilters(filter);

        builder.setPositiveButton(
                mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {

            private EditText mOldPasswordField =
                (EditText) view.findViewById(R.id.OLD_PASSWORD_EDITTEXT);

            private EditText mNewPasswordField =
                (EditText) view.findViewById(R.id.NEW_PASSWORD_EDITTEXT);

            private EditText mConfirmPasswordField =
                (EditText) view.findViewById(R.id.CONFIRM_PASSWORD_EDITTEXT);

            public void onClick(DialogInterface dialog, int which) {

                String inputPassword;
                // If Old Password checking area is visible, read inputPassword from it;
                // otherwise read from New Password area.
                if (changePasswordLayout.getVisibility() == View.VISIBLE) {
                    inputPassword = mOldPasswordField.getText().toString();
                } else {
                    inputPassword = mNewPasswordField.getText().toString();
                }

                String confirmPassword = mConfirmPasswordField.getText().toString();

                // The 5-character minimum applies to inputPassword, which is the old password when
                // changing; the new password's length is left to PasswordPolicy. Example: a first
                // password "abcd" fails here and clears all fields, while "abcde" with a matching
                // confirm goes on to setMasterPassword.
                if (inputPassword != null &&
                        inputPassword.length() >= PasswordPolicy.MIN_LENGTH) {
                    // An empty stored password also takes this branch, with its section hidden
                    // as for no password.
                    if (password == null || password.length() == 0) {
                        // When first set password ...
                        if (inputPassword.equals(confirmPassword)) {
                            setMasterPassword(inputPassword);
                        } else {
                            showMessageDialog(R.string.PASSWORD_MISMATCH_ERR);
                        }
                    } else {
                        // When password changes ...
                        if (PasswordManager.checkPassword(password, inputPassword)) {
                            // The old password is correct.
                            String newPassword =
                                    mNewPasswordField.getText().toString();
                            if (newPassword.equals(confirmPassword)) {
                                setMasterPassword(newPassword);
                            } else {
                                showMessageDialog(R.string.PASSWORD_MISMATCH_ERR);
                            }
                        } else {
                            // The old password is wrong.
                            showMessageDialog(R.string.PASSWORD_INVALID);
                            // Clear all text in password fields.
                            emptyPasswordField();
                        }
                    }
                } else {
                    showMessageDialog(R.string.PASSWORD_LENGTH_ERR);
                    emptyPasswordField();
                }
            }
            private void emptyPasswordField() {
                mOldPasswordField.setText("");
                mNewPasswordField.setText("");
                mConfirmPasswordField.setText("");
            }
        });
        super.onPrepareDialogBuilder(builder);
    }

    private void setMasterPassword(String password) {
        AntiTheftSettings antitheftSettings = AntiTheft.getAntiTheftSettings();
        // Result handling: 0 stores the password. 4 shows the invalid-character message, 1 shows
        // the length message, and any other value shows the too-simple message.
        int policyResult = PasswordPolicy.check(password);
        if(policyResult == PasswordPolicy.ACCEPTED) {
            mPasswordChanged = true;
            antitheftSettings.setMasterPassword(password);

            // Make sure the other process knows about changed settings ...
            mContext.startService(mSettingsListenerIntent);
            showMessageDialog(R.string.PASSWORD_CHANGED);
        } else if (policyResult == PasswordPolicy.INVALID_CHARACTER) {
            showMessageDialog(R.string.PASSWORD_INVALID_CHARACTER_ERR);
        } else if (policyResult == PasswordPolicy.LENGTH_ERROR){
            showMessageDialog(R.string.PASSWORD_LENGTH_ERR);
        } else {
            showMessageDialog(R.string.PASSWORD_TOO_SIMPLE_ERR);
        }
    }

    private void showMessageDialog(int messageId) {
        String message = mContext.getString(messageId);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.ANTITHEFT_PRODUCT_NAME));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.OK),
                new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // After any error the preference dialog is shown again through showDialog(null).
                // After a successful change it stays closed.
                if(!mPasswordChanged)
                    showDialog(null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
