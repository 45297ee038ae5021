/*
 * Preference whose dialog edits the SMS alert number stored in AntiTheftSettings. When the dialog
 * is built, an input field is filled with the stored number, and the OK handler validates,
 * normalises and saves the new value and updates the summary. Invalid input opens an error dialog
 * whose OK reopens the input dialog.
 */
package com.telteno.antitheft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telteno.browser.R;

public class AlertNumberDialogPreference extends DialogPreference {
	
	private Context mContext;
	
	/**
	 * Constructor.
	 */
	public AlertNumberDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fsms_antitheft_alert_number, null);
		builder.setView(layout);
		
		// Needs AntiTheft.initialize to have run; before that, getAntiTheftSettings returns null.
		final AntiTheftSettings antiTheftSettings = AntiTheft.getAntiTheftSettings();
		final EditText phoneNumberEditText = (EditText) layout.findViewById(R.id.PRESET_PHONE_NUMBER_EDITTEXT);
		phoneNumberEditText.setText(antiTheftSettings.getSmsAlertNumber());

		builder.setPositiveButton(mContext.getString(R.string.OK), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String phoneNumber = phoneNumberEditText.getText().toString();
						
						//Allow empty number.
						if (!phoneNumber.matches("^([+0-9])[0-9]+$") && phoneNumber.length() > 0) {
							showMessageDialog(R.string.ALERT_NUMBER_INVALID_ERR);
						} else {
							//Change + to 00 if starting number with +
							phoneNumber = phoneNumber.replaceFirst("^[+]", "00");
							antiTheftSettings.setSmsAlertNumber((phoneNumber.length() == 0 ? null : phoneNumber));
							setPreferenceSummary(phoneNumber.length() > 0 ? phoneNumber : 
								mContext.getString(R.string.ALERT_NUMBER_NOT_SET));
							dialog.dismiss();
						}
					}
				});

		super.onPrepareDialogBuilder(builder);
	}
	
	/**
	 * @param summary	new summary to set
	 */
	private void setPreferenceSummary(String summary) {
		setSummary(summary);
	}
	
	/**
	 * Shows error message dialog and returns to alert number setting input dialog.
	 *  
	 * @param messageId	id of resource string ID
	 */
	private void showMessageDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.ANTI_THEFT));
		builder.setMessage(mContext.getString(messageId));
		builder.setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Reopening rebuilds the dialog from stored settings, so the rejected text is not
				// shown again.
				showDialog(null);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
