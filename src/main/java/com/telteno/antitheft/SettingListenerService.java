/*
 * Watches system settings and opens PatternSettingChangedActivity when "lock_pattern_autolock"
 * turns from enabled to disabled. onStart records the current value in mIsEnabled and registers a
 * single observer on all of Settings.System. The observer compares each change with mIsEnabled,
 * updates the stored value, and acts only on a true-to-false transition. onDestroy unregisters the
 * observer.
 */
package com.telteno.antitheft;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.telteno.core.RuntimeEngine;

public class SettingListenerService extends Service {

	private boolean mIsEnabled;
	private LockPatternSettingsChangeObserver mObserver;

	@Override
	public void onStart(Intent intent, int startId) {
		RuntimeEngine.exitIfStorageLow();
		super.onStart(intent, startId);
		// Re-read on every start, so a change made between starts is absorbed without being
		// reported.
		mIsEnabled = AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock");
		ContentResolver contentResolver = getContentResolver();
		// One observer for the service's life, however often it is started
		if (mObserver == null) {
			mObserver = new LockPatternSettingsChangeObserver();
			// With descendants included, a change to any system setting triggers onChange, which
			// is why onChange compares the value before acting.
			contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mObserver);
		}
	}

	@Override
	public void onDestroy() {
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class LockPatternSettingsChangeObserver extends ContentObserver {
		public LockPatternSettingsChangeObserver() {
			// The Handler binds to the looper of the thread running onStart, so onChange runs on
			// that thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			//check if "lock_pattern_autolock" has changed
			if (AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock") != mIsEnabled)
			{
				mIsEnabled = AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock");
				// A change to enabled only updates mIsEnabled; only a change to disabled opens the
				// activity.
				if (!mIsEnabled) {
					Intent patternChangedIntent = new Intent(getApplicationContext(), PatternSettingChangedActivity.class);
					// NEW_TASK is required because the activity is started from the application
					// context.
					patternChangedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(patternChangedIntent); 
				}
			}
		}
	}
}
