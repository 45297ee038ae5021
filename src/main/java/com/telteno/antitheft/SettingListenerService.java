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

	@Override
	public void onStart(Intent intent, int startId) {
		RuntimeEngine.exitIfStorageLow();
		super.onStart(intent, startId);
		mIsEnabled = AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock");
		ContentResolver contentResolver = getContentResolver();
		contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, new LockPatternSettingsChangeObserver());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class LockPatternSettingsChangeObserver extends ContentObserver {
		public LockPatternSettingsChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			//check if "lock_pattern_autolock" has changed
			if (AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock") != mIsEnabled)
			{
				mIsEnabled = AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock");
				if (!mIsEnabled) {
					Intent patternChangedIntent = new Intent(getApplicationContext(), PatternSettingChangedActivity.class);
					patternChangedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(patternChangedIntent); 
				}
			}
		}
	}
}
