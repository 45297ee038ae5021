/*
 * Waits for the SIM to report loaded, then hands off to SimHandler once the keyguard no longer
 * restricts input. register first checks the last sticky SIM_STATE_CHANGED broadcast. If it
 * already shows LOADED, the SIM is handled at once; otherwise a fresh receiver is registered and
 * unregisters itself after the first LOADED broadcast.
 */
package com.telteno.antitheft.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telteno.antitheft.SimHandler;
import com.telteno.common.FsLog;
import com.telteno.core.RuntimeEngine;

public class OnSimStateChangedReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "OnSimStateChangedReceiver";

	/**
	 * Register the receiver only if the Intent has not been broadcasted
	 * previously
	 */
	public static void register(Context context) {
		if (isSimStateReadyIntentBroadcasted(context)) {
			FsLog.i(LOG_TAG, "Intent broadcasted and SIM is ready!");
			handleSimSupport(context);
		} else {
			// intent was not broadcasted before, register for it
			IntentFilter intentFilter = new IntentFilter(
					"android.intent.action.SIM_STATE_CHANGED");
			BroadcastReceiver simStateChangedReceiver = new OnSimStateChangedReceiver();
			// Registering on the application context matches the unregister call in onReceive, so
			// both use the same context.
			context.getApplicationContext().registerReceiver(
					simStateChangedReceiver, intentFilter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		RuntimeEngine.exitIfStorageLow();
		if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
			FsLog.i(LOG_TAG, "ACTION_SIM_STATE_CHANGED!!");
			if (isSimStateReady(intent)) {
				handleSimSupport(context);
				// After this, later SIM changes go unseen until register runs again, for example
				// on the next boot.
				context.getApplicationContext().unregisterReceiver(this);
			}
		}
	}

	/**
	 * In case of phone reboot without Sim Lock Screen, Intent is already
	 * broadcasted. Checks the sticky Intent for a loaded SIM.
	 */
	public static boolean isSimStateReadyIntentBroadcasted(Context context) {
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.SIM_STATE_CHANGED");
		// A null receiver registers nothing and just returns the last sticky broadcast for the
		// filter, or null if none was sent.
		Intent stickyIntent = context.getApplicationContext().registerReceiver(
				null, intentFilter);

		return stickyIntent != null && isSimStateReady(stickyIntent);
	}

	public static boolean isSimStateReady(Intent intent) {
		if (intent == null)
			return false;
		String stateExtra = intent
				.getStringExtra("ss");
		FsLog.i(LOG_TAG, "isSimStateReady() stateExtra=" + stateExtra);
		// A missing extra or any other value counts as not ready.
		return "LOADED".equals(stateExtra);
	}

	public static void handleSimSupport(Context context) {
		if (context != null) {
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (!keyguardManager.inKeyguardRestrictedInputMode()) {
				SimHandler.handleAddSimToAuthorizedList(context);
			}
		}
	}
}
