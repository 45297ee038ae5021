/*
 * When the user unlocks the screen, authorizes the current SIM if the sticky SIM state broadcast
 * shows it loaded.
 */
package com.telteno.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.antitheft.SimHandler;
import com.telteno.common.FsLog;
import com.telteno.core.RuntimeEngine;

public class OnKeyguardGoneReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "OnKeyguardGoneReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		RuntimeEngine.exitIfStorageLow();
		if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			FsLog.i(LOG_TAG, "ACTION_USER_PRESENT!!");
			// This covers a SIM that loaded while the keyguard was up, a case handleSimSupport
			// skips.
			if(OnSimStateChangedReceiver.isSimStateReadyIntentBroadcasted(context)) {
				SimHandler.handleAddSimToAuthorizedList(context);
			}
		}
	}
}
