/*
 * While a remote lock is active, polls the keyguard every THREAD_SLEEP_TIME and reports each
 * reading to the shared KeyguardStateListener. It stops when the keyguard comes up or when locking
 * ends, then starts the "set_preferred_browser" action.
 */
package com.telteno.antitheft;

import android.app.KeyguardManager;
import android.content.Context;

import com.telteno.core.GenericService;

public class KeyguardStateListenerThread extends BaseThread {

	public KeyguardStateListenerThread(Context context) {
		super(context);
	}

	@Override
	public void run() {
		boolean keyguardActive = false;
		KeyguardManager keyguardLocker = (KeyguardManager) mContext.getSystemService(mContext.KEYGUARD_SERVICE);
		while (AntiTheft.getIsLocking()) {
			try {
				keyguardActive = keyguardLocker.inKeyguardRestrictedInputMode();
				// Listeners are notified on every poll, including false readings, so they receive
				// repeated values rather than only changes.
				AntiTheft.getKeyguardStateListener().onKeyguardStateChangedListener(mContext, keyguardActive);
				if (!keyguardActive) {
					Thread.sleep(THREAD_SLEEP_TIME);
				} else {
					break;
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		// Reached on both exit paths: the keyguard showing or the locking flag being cleared.
		GenericService.startAction(mContext.getApplicationContext(), "set_preferred_browser");

	}
}
