/*
 * Starts, binds and stops the updater service through an intent built in setUp, acting as its
 * ServiceConnection so the connect and disconnect callbacks update the running flag. setUp and
 * tearDown cancel the update scheduler around each test. tearDown also unbinds and stops whatever
 * a test left bound or running.
 */
package com.telteno.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.test.AndroidTestCase;
import android.util.Log;

public class UpdaterServiceTest extends AndroidTestCase implements ServiceConnection {

	/**
	 * Log tag constant.
	 */
	private static final String LOG_TAG = "UpdaterServiceTest";

	/**
	 * Shared intent for every bind, start and stop call; it is rebuilt in each setUp and cleared
	 * in tearDown.
	 */
	private Intent mServiceIntent = null;
	/**
	 * Set by the connection callbacks and by the tests; tearDown stops the service while it is
	 * still true.
	 */
	private boolean mServiceRunning = false;
	private boolean mServiceBound = false;

	public void testPrecondition() {
		// stopService returns false when no instance was running, which the stop call in setUp
		// should guarantee.
		assertFalse("Service is still running!", 
				getContext().stopService(mServiceIntent));
	
		assertTrue("Cannot bind to service!", 
				getContext().bindService(mServiceIntent, this, 0));
		getContext().unbindService(this);
	}
	
	public void testStartUpdaterService() {
		mServiceBound = getContext().bindService(mServiceIntent, this, 0);
		assertTrue("Cannot bind to service!", mServiceBound);
		
		ComponentName serviceName = getContext().startService(mServiceIntent);
		assertNotNull("Starting updater service failed", serviceName);
		
		assertEquals("Incorrent service started!", "com.telteno.core.UpdaterService", 
				serviceName.getClassName());
		
		// Always true here, because the assertion above has already failed on null.
		mServiceRunning = (serviceName != null);
	}

	public void testStopUpdaterService() {
		mServiceBound = getContext().bindService(mServiceIntent, this, 0);
		assertTrue("Cannot bind to service!", mServiceBound);
		
		ComponentName serviceName = getContext().startService(mServiceIntent);
		assertNotNull("Starting updater service failed", serviceName);
		assertEquals("Incorrent service started!", "com.telteno.core.UpdaterService", 
				serviceName.getClassName());

		// The first stop must succeed, and a second stop returning false confirms that no instance
		// remains.
		assertTrue("Cannot stop updater service!", getContext().stopService(mServiceIntent));
		mServiceRunning = getContext().stopService(mServiceIntent);
		assertFalse("Service is still running?!", mServiceRunning);
	}
	
	public void testStopUpdaterServiceAtInterval() throws InterruptedException {
		mServiceBound = getContext().bindService(mServiceIntent, this, 0);
		assertTrue("Cannot bind to service!", mServiceBound);
		
		// Each pass lets the service run for longer, from 1 up to 30 seconds, before stopping it.
		// A run that ended on its own is logged rather than failed.
		final int secondsRunningCheckPoints[] = {1, 2, 3, 4, 5, 10, 15, 20, 25, 30};

		for(int i = 0; i < secondsRunningCheckPoints.length; ++i) {

			ComponentName serviceName = getContext().startService(mServiceIntent);
			assertNotNull("Starting updater service failed", serviceName);
			assertEquals("Incorrent service started!", "com.telteno.core.UpdaterService", 
					serviceName.getClassName());

			Thread currentThread = getContext().getMainLooper().getThread();
			// sleep is a static Thread method, so this pauses the calling test thread, not the
			// main looper thread it is reached through.
			currentThread.sleep(secondsRunningCheckPoints[i] * 1000);
			
			boolean stopServiceStatus = getContext().stopService(mServiceIntent);
			if(!stopServiceStatus) {
				Log.d(LOG_TAG, 
						"Service has already stopped running at " + 
						secondsRunningCheckPoints[i] + " seconds.");
			} else {
				Log.d(LOG_TAG, 
						"Service stopped after " + 
						secondsRunningCheckPoints[i] + " seconds.");
			}
			
			mServiceRunning = getContext().stopService(mServiceIntent);
			assertFalse("Service is still running?!", mServiceRunning);
		}
	}
	
	@Override
	protected void setUp() throws Exception {
		UpdateScheduler.cancel(getContext());
		mServiceIntent = new Intent("com.telteno.core.UpdaterService");
		getContext().stopService(mServiceIntent);
	}

	@Override
	protected void tearDown() throws Exception {
		if(mServiceBound) {
			Log.d(LOG_TAG, "tearDown(): unbinding from service...");
			getContext().unbindService(this);
			mServiceBound = false;
		}
		if(mServiceRunning) {
			Log.d(LOG_TAG, "tearDown(): stopping service...");
			getContext().stopService(mServiceIntent);
		}
		mServiceIntent = null;
		UpdateScheduler.cancel(getContext());
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(LOG_TAG, "Connected to " + name.getClassName() + " service.");
		mServiceRunning = true;
	}

	public void onServiceDisconnected(ComponentName name) {
		Log.d(LOG_TAG, "Disconnected from " + name.getClassName() + " service.");
		mServiceRunning = false;
	}
}
