/*
 * On each broadcast, subscribes the one AntitheftPhoneStateListener to call state changes through
 * TelephonyManager.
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
	// Listening again with the same listener renews its registration instead of adding another.
	private static final AntitheftPhoneStateListener sPhoneListener = 
		new AntitheftPhoneStateListener();

	public void onReceive(Context context, Intent intent) {
		RuntimeEngine.exitIfStorageLow();
		TelephonyManager tm = 
			(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE limits callbacks to call state changes.
		tm.listen(sPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
