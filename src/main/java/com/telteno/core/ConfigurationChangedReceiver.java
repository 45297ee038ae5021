/*
 * Handles any broadcast it is registered for by passing the context to
 * HomescreenShortcut.updateShortcutLabelIfLocaleChanged, and never reads the intent.
 */
package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.fsms.common.HomescreenShortcut;

public class ConfigurationChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		HomescreenShortcut.updateShortcutLabelIfLocaleChanged(context);
		
	}

}
