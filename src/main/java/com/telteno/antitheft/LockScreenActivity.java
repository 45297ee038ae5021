/*
 * Full-screen lock activity for a remote lock. onCreate subscribes it to phone-state,
 * keyguard-state and top-activity events. It relaunches itself when another activity (other than
 * the in-call screen) comes to the top, when a call ends, or when it is stopped while
 * unauthenticated. mAuthenticated controls this behaviour: it becomes true when a call rings or
 * when the system keyguard appears. Only when it is true does onDestroy restore the saved screen
 * timeout and clear the locking flag. Key events are consumed, and system dialogs are closed on
 * focus changes while unauthenticated.
 */
package com.telteno.antitheft;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.Date;

public class LockScreenActivity extends Activity implements PhoneStateManager.OnPhoneStateChangedListener, KeyguardStateListener.OnKeyguardStateChangedListener, TopMostActivityListener.OnTopMostActivityChangedListener {

	private static final String sInCallActivityName = "com.android.phone.InCallScreen";
	private static final String sInCallPackageName = "com.android.phone";
	/**
	 * The phone app's in-call screen is the one foreign activity onTopMostActivityChanged allows
	 * to stay on top.
	 */
	private static final ComponentName mInCallScreenComponentName = new ComponentName(sInCallPackageName, sInCallActivityName);
	private Intent mLockScreenIntent;
	/**
	 * While false, the activity keeps reasserting itself and consuming input; once true, it may
	 * pause and close normally.
	 */
	private boolean mAuthenticated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AntiTheft.getLockScreen());
		// One intent is reused by every relaunch path and always targets this class.
		mLockScreenIntent = new Intent(Intent.ACTION_MAIN);
		mLockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		mLockScreenIntent.setClass(this, LockScreenActivity.class);

		AntiTheft.getAntiTheftSettings().setLastLockDate(new Date());

		// Each registration is undone both in onDestroy and in OnKeyguardStateChanged; removing
		// twice only returns false.
		AntiTheft.getAntitheftPhoneStateManager().addPhoneStateChangedListener(this);
		AntiTheft.getKeyguardStateListener().addKeyguardStateChangedListener(this);
		AntiTheft.getTopMostActivityListener().addTopMostActivityChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		// If the activity is destroyed while unauthenticated, the short screen timeout and the
		// locking flag stay in force.
		if (mAuthenticated) {
			AntiTheft.setLockScreenEnabled(false);
			AntiTheft.setSystemSettings("screen_off_timeout",
					AntiTheft.getAntiTheftSettings().getPresetScreenoffTimeout());
			AntiTheft.setIsLocking(false);
		}
		// The keyguard callback may not have come, so the listeners are released here too.
		AntiTheft.getAntitheftPhoneStateManager().removePhoneStateChangedListener(this);
		AntiTheft.getKeyguardStateListener().removeKeyguardStateChangedListener(this);
		AntiTheft.getTopMostActivityListener().removeTopMostActivityChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void OnPhoneStateChanged(Context context, int state,
			String incomingNumber) {
		switch(state) {
		/* After end call, restart lockscreen. */
		case TelephonyManager.CALL_STATE_IDLE:
			// Reset after a call so that focus handling and onStop enforce the lock again before
			// it is relaunched.
			mAuthenticated = false;
			startActivity(mLockScreenIntent);
			break;
		/* Mark user as authenticated to allow access to calling functionality. */
		case TelephonyManager.CALL_STATE_RINGING:
			// Set while ringing so that the incoming-call UI can take over without triggering
			// relaunches.
			mAuthenticated = true;
			break;
			
		}
	}

	/*
	 * Once the system keyguard is shown, unregister the listeners and close the lockscreen.
	 */
	@Override
	public void OnKeyguardStateChanged(Context context, boolean keyGuardEnabled) {
		if (keyGuardEnabled) {
			AntiTheft.getAntitheftPhoneStateManager().removePhoneStateChangedListener(this);
			AntiTheft.getKeyguardStateListener().removeKeyguardStateChangedListener(this);
			AntiTheft.getTopMostActivityListener().removeTopMostActivityChangedListener(this);

			mAuthenticated = true;
			finish();
		}
	}

	@Override
	public void onTopMostActivityChanged(Context context, ComponentName topMostActivity) {
		// Any other activity reaching the top, for example the home screen, brings the lock screen
		// back.
		if (!topMostActivity.equals(this.getComponentName())) {
			if (!topMostActivity.equals(mInCallScreenComponentName)) {
				try {
					startActivity(mLockScreenIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (!mAuthenticated) {
			// Closing system dialogs on every focus change stops panels or dialogs from staying
			// open over the lock.
			sendCloseSystemWindows();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/* These method stubs are needed for disabling keys. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the event, so keys have no default effect here.
		return true; 
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onPause() {
		if (!mAuthenticated) {
			onResume();
		} else {
			super.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!mAuthenticated) {
			// Stopping while locked, for example when another app is started, immediately brings
			// the lock screen back.
			startActivity(mLockScreenIntent);
		}
	}

	private void sendCloseSystemWindows() {
		String reason="CloseDialog";
		Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		if (reason != null) {
			intent.putExtra("reason", reason);
		}
		sendBroadcast(intent);
	}

}
