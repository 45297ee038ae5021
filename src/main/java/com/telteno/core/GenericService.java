package com.telteno.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telteno.common.PreferredActivityHelper;

/**
 * Generic service which provides easy api for running generic
 * non-permanent task in background.
 *
 */

public class GenericService extends Service {

	/** Enumerations for services */
	public class ServiceType {
		public static final String RESET_COUNTER 					= "reset_counter";
		public static final String RESET_BROWSING_PROTECTION_CONNECTION	= "reset_browsing_protection_connection";
		public static final String SET_PREFERRED_BROWSER            = "set_preferred_browser";
	}

	/**
	 * Start new generic service action.
	 * 
	 * @param context
	 * 			Used application context.
	 * 
	 * @param serviceType
	 * 			Service type.
	 */
	public static void startAction(Context context, String serviceType) {
		Intent service = new Intent(context, GenericService.class);
		service.setAction(serviceType);
		context.startService(service);
	}
	
	// Android api methods
	/*
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null; // Not functional!
	}

	/*
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		RuntimeEngine.exitIfStorageLow();
		
		// A sticky restart after the process was killed brings no intent, and so no job.
		String action = (intent != null) ? intent.getAction() : "";

		if(action.equals(ServiceType.RESET_COUNTER)) {

			// Reset daily counter
			RuntimeEngine.getBrowsingProtection().resetDailyCounter(true);
			stopSelf(startId);
			
			} else if(action.equals(ServiceType.RESET_BROWSING_PROTECTION_CONNECTION)) {
				
				Thread thread = new ResetBrowsingProtectionConnectionThread(startId);
				thread.start();

			} else if (action.equals(ServiceType.SET_PREFERRED_BROWSER)) { 
				 
				Thread thread = new SetPreferredBrowserThread(startId); 
				thread.start(); 
			} 			

		super.onStart(intent, startId);
	}
	
	// Private special thread classes for running specific jobs
	private class ResetBrowsingProtectionConnectionThread extends Thread {
		
		public ResetBrowsingProtectionConnectionThread(int startId) {
			mStartId = startId;
		}
		
		@Override
		public void run() {
			RuntimeEngine.getBrowsingProtection().resetConnection();
			stopSelf(mStartId);
		}
		
		private int mStartId;;
	}			

	private class SetPreferredBrowserThread extends Thread { 
		 
		public SetPreferredBrowserThread(int startId) { 
			mStartId = startId; 
		} 
		 
		@Override 
		public void run() { 
			PreferredActivityHelper.setBrowserActivityAsPreferred(getApplicationContext()); 
			stopSelf(mStartId); 
		} 
		 
		private int mStartId; 
	} 
}
