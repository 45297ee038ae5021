/*
 * Carries out the remote lock and wipe commands named by the start intent's action, running each
 * on a new thread so onStart returns at once; lock-and-wipe starts both threads. The wipe thread
 * runs a fixed sequence of steps: network off, contacts, call log, calendar, browser data, memory
 * card, then SMS after a pause. Each failure is logged and skipped. The lock thread acts only if
 * no keyguard is up and no lock is active. It sets the shared locking flag, starts the monitoring
 * threads, forces a short screen timeout and launches LockScreenActivity. AntiTheft's wiping and
 * locking flags mark a job as running.
 */
package com.telteno.antitheft;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.telteno.common.FsLog;
import com.telteno.core.RuntimeEngine;

public class RemoteAntitheftService extends Service {

	private Context mContext;
	/** Time for thread to sleep */
	private final int THREAD_SLEEP_TIME = 50;
	/** Time for registering that an SMS is a wipe Command */
	private final int SMS_WAIT_TIME = 1000;
	/** Tag for logging method */
	private final String LOG_TAG = "RemoteAntitheftService";
	
	public static final String ACTION_LOCK = "com.telteno.antitheft.RemoteAntitheftService.Lock";
	public static final String ACTION_WIPE = "com.telteno.antitheft.RemoteAntitheftService.Wipe";
	public static final String ACTION_LOCK_AND_WIPE = "com.telteno.antitheft.RemoteAntitheftService.LockAndWipe";

	@Override
	public void onStart(Intent intent, int startId) {
		
		// finish the service if there is low on memory
		RuntimeEngine.exitIfStorageLow();
		
		// A sticky restart after the process was killed brings no intent, and so no job.
		String action = (intent != null) ? intent.getAction() : "";
		// Assigned before any thread starts, because both threads read it.
		mContext = getApplicationContext();
		// An empty or unrecognised action starts nothing.
		if (action.equals(ACTION_WIPE)) {
			new WipeThread().start();
		} else if (action.equals(ACTION_LOCK)) {
			new LockThread().start();
		} else if (action.equals(ACTION_LOCK_AND_WIPE)) {
			new LockThread().start();
			new WipeThread().start();
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class WipeThread extends Thread {
		@Override
		public void run() {
			// A wipe request that arrives while the flag is set is dropped rather than queued.
			if (!AntiTheft.getIsWiping()) {
				AntiTheft.setIsWiping(true);
				ContentResolver resolver = mContext.getContentResolver();
				// Each step has its own try block so that one failing step does not prevent the
				// later ones.
				try {
					AntiTheft.disableAPN();
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe mobile APN");
				}
				try {
					AntiTheft.disableWifi();
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe Wifi connection");
				}
				try {
					WipePhone.deleteContact(resolver);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe contact for Android 1.x");
				}
				try {
					WipePhone.deleteContactAndroid2(resolver);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe contact for Android 2.x");
				}
				try {
					WipePhone.deleteCallLog(resolver);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe call log");
				}
				try {
					WipePhone.deleteCalendar(resolver);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe calendar");
				}
				try {
					WipePhone.deleteAndroidBrowserData(resolver);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe Android browser data");
				}
				try {
					WipePhone.deleteTelteNoBrowserData(mContext);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe Browsing Protection data");
				}
				try {
					FormatCard.formatMemoryCard();
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe memory card");
				}
				// Wait before wiping SMS so the wipe command SMS is in the inbox.
				try {
					Thread.sleep(SMS_WAIT_TIME);
				} catch (InterruptedException ex) {
					FsLog.e(LOG_TAG, "SMS wait sleep failed");
				}
				try {
					WipePhone.deleteSms(resolver);
				} catch (Exception ex) {
					FsLog.e(LOG_TAG, "Unable to wipe SMS");
				}
				// Mark it as completed
				AntiTheft.getAntiTheftSettings().setPhoneWipeEnabled(false);
				// Cleared only after all steps, including the SMS pause, have run.
				AntiTheft.setIsWiping(false);
			}
		}
	}

	class LockThread extends Thread {

		@Override
		public void run() {
			KeyguardManager keyguardLocker = (KeyguardManager) mContext.getSystemService(mContext.KEYGUARD_SERVICE);
			// No lock is started when the system keyguard is already showing.
			if (!keyguardLocker.inKeyguardRestrictedInputMode()) {
				if (!AntiTheft.getIsLocking()){
					LockDevice();
				}
			}
		}	
		private void LockDevice() {
			if (!AntiTheft.getIsLocking()) {
				// Set before the threads start, because KeyguardStateListenerThread loops only
				// while this flag is true.
				AntiTheft.setIsLocking(true);
				new KeyguardStateListenerThread(mContext).start();
				new TopMostActivityListenerThread(mContext).start();
				new FloodRecentActivityThread(mContext).start();
				AntiTheftSettings settings = AntiTheft.getAntiTheftSettings();
				String screenOffTimeout = AntiTheft.getSystemSettingsString("screen_off_timeout");
				// The current timeout is saved only when it differs from the short value, so a
				// repeated lock cannot overwrite the saved setting with the short one.
				// LockScreenActivity restores the saved value when it is destroyed after
				// authentication.
				if (!screenOffTimeout.equals(SystemSettingsValue.SLEEP_TIME_SHORT_IN_MILLISECONDS)) {
					settings.setPresetScreenoffTimeout(screenOffTimeout);
				}
				AntiTheft.setSystemSettings("stay_on_while_plugged_in", SystemSettingsValue.SETTINGS_DISABLED);
				AntiTheft.setSystemSettings("screen_off_timeout", SystemSettingsValue.SLEEP_TIME_SHORT_IN_MILLISECONDS);
				AntiTheft.setLockScreenEnabled(true);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, LockScreenActivity.class);
				mContext.startActivity(intent);
				PowerManager manager = (PowerManager) mContext.getSystemService(mContext.POWER_SERVICE);
				// Registering user activity wakes the screen so the lock screen is shown at once.
				manager.userActivity(SystemClock.uptimeMillis(), true);
			}
		}
	
	}
	
}
