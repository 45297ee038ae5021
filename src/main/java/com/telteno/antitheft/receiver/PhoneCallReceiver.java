/*
 * On each broadcast, creates a new AntitheftPhoneStateListener and subscribes it to call state
 * changes through TelephonyManager.
 */
package com.telteno.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telteno.antitheft.AntitheftPhoneStateListener;
import com.telteno.core.RuntimeEngine;

public class PhoneCallReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		RuntimeEngine.exitIfStorageLow();
		AntitheftPhoneStateListener phoneListener = 
			new AntitheftPhoneStateListener();
		TelephonyManager tm = 
			(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE limits callbacks to call state changes; no reference to the listener
		// is kept here.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
