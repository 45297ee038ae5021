/*
 * Warns that the screen-lock pattern was turned off while anti-theft is set up: the remote lock
 * cannot protect the phone until it is set again. One button opens the system's security
 * settings to set it.
 */
package com.telteno.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.telteno.browser.R;

public class PatternSettingChangedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.LOCK_PATTERN_TITLE)
                .setMessage(R.string.LOCK_PATTERN_DISABLE_WARNING)
                .setPositiveButton(R.string.LOCK_PATTERN_BUTTON_LABEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.OK, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
