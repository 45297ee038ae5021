/*
 * On boot, clears the lock-screen-enabled flag and runs wipeDevice(false) when the phone-wipe
 * setting is on. It then starts the setting listener service if a password exists and sets up SIM
 * handling.
 */
package com.telteno.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.antitheft.AntiTheft;
import com.telteno.antitheft.AntiTheftSettings;
import com.telteno.antitheft.SettingListenerService;
import com.telteno.core.RuntimeEngine;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		RuntimeEngine.exitIfStorageLow();
		// reset the lockScreenEnabled setting and only start the
		// setting listener service if password is set
		AntiTheft.setLockScreenEnabled(false);
		AntiTheftSettings antiTheftSettings = AntiTheft.getAntiTheftSettings();
		if (antiTheftSettings.getPhoneWipeEnabled()) {
			AntiTheft.wipeDevice(false);
		}
		if (AntiTheft.isPasswordSet()) {
			Intent settingListenerIntent = new Intent();
			settingListenerIntent.setClass(context,
					SettingListenerService.class);
			context.startService(settingListenerIntent);
		}
		// Runs on every boot whatever the password state: an already loaded SIM is handled at
		// once, otherwise a receiver waits for the SIM state broadcast.
		OnSimStateChangedReceiver.register(context); 				
	}
	
}
