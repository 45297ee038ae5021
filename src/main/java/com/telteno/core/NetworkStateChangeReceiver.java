package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network states change receiver will handle network status changes and acts
 * accordingly.
 * 
 * 
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Update is pending.
		if (NetworkStatus.getConnectionStatusFor(context, NetworkStatus.NetworkUsageType.SUBSCRIPTION_CHECK) == NetworkStatus.CONNECTION_AVAILABLE) { // Has
																																						// connection.
			ApplicationSettings appSettings = RuntimeEngine.getApplicationSettings();

			if ((appSettings != null) && appSettings.getUpdatePending()) {
				UpdaterService.startService(context, UpdaterService.ServiceType.SUBSCRIPTION_CHECK);
			}
		}

		// Browsing protection connection.
		if (NetworkStatus.getConnectionStatusFor(context, NetworkStatus.NetworkUsageType.BROWSING_PROTECTION) == NetworkStatus.CONNECTION_AVAILABLE) { // Has
																																						// connection.
			BrowsingProtection bp = RuntimeEngine.getBrowsingProtection();

			// Reset BP connection if initialized.
			if ((bp != null) && bp.isInitialized()) {
				GenericService.startAction(context, GenericService.ServiceType.RESET_BROWSING_PROTECTION_CONNECTION);
			}
		}
	}

	@SuppressWarnings("unused")
	private final static String LOG_TAG = "NetworkStateChangeReceiver";
}
