/*
 * Drives the shared Updater directly. setUp reinitialises RuntimeEngine, cancels scheduled
 * updates, and creates a listener plus a HandlerThread whose looper carries the updater's
 * messages. Each test registers the listener and starts the updater with a Handler on that looper.
 * It then waits for the updater to finish and stops the listener thread before checking the final
 * state. The listener logs each step, answers the new-software step with mDoSoftwareDownload, and
 * fails on any unknown step. Two tests expect a NullPointerException for a null context or a null
 * handler.
 */
package com.telteno.core;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.test.AndroidTestCase;
import android.util.Log;

import junit.framework.Assert;

public class UpdaterTest extends AndroidTestCase {

	/**
	 * Log tag constant.
	 */
	private static final String LOG_TAG = "UpdaterTest";
	
	/**
	 * Created in setUp and usable once: waitUpdateProgressListenerComplete quits it and sets it to
	 * null, so handlers must be built before that call.
	 */
	private HandlerThread mUpdateProgressListenerThread = null;
	
	private Updater.OnUpdateProgressListener mUpdateProgressListener = null;

	/**
	 * Answer sent back on step 3. It is never set to true here, so the tests always decline the
	 * download.
	 */
	private boolean mDoSoftwareDownload = false;
	
	public void testPreconditions() {
		assertNotNull("Update progress listener is null!", 
				mUpdateProgressListener);
		assertNotNull("Could not get updater instance!", 
				RuntimeEngine.getUpdater());
	}
	
	public void testUpdaterForActivation() throws InterruptedException {
		assertNotNull("Update progress listener is null!", mUpdateProgressListener);
		
		Updater updater = RuntimeEngine.getUpdater();
		updater.addUpdateProgressListener(mUpdateProgressListener);
		
		assertEquals("Could not start updater!", Updater.StartUpdateStatus.UPDATE_STARTED, 
				updater.start(
						getContext(), 
						new Handler(
								mUpdateProgressListenerThread.getLooper(), 
								updater),
						"SUBSCRIPTION_KEY_PLACEHOLDER",
						null,
						true, null));

		// Blocks until the updater finishes; the listener thread is then quit and joined so that
		// no callback runs during the assertions.
		updater.waitCompletion();

		waitUpdateProgressListenerComplete();

		updater.removeUpdateProgressListener(mUpdateProgressListener);

		assertFalse("Updater is still running?!", updater.isRunning());
		// Passing true as the fifth start argument is expected to complete activation.
		// testUpdaterForUpdate passes false and expects getActivationDone to stay false.
		assertTrue("Activation not done?!", updater.getActivationDone());
	}

	public void testUpdaterForUpdate() throws InterruptedException {
		assertNotNull("Update progress listener is null!", mUpdateProgressListener);
		
		Updater updater = RuntimeEngine.getUpdater();
		updater.addUpdateProgressListener(mUpdateProgressListener);
		
		assertEquals("Could not start updater!", Updater.StartUpdateStatus.UPDATE_STARTED, 
				updater.start(
						getContext(), 
						new Handler(
								mUpdateProgressListenerThread.getLooper(), 
								updater),
						"SUBSCRIPTION_KEY_PLACEHOLDER",
						null,
						false, null));

		updater.waitCompletion();

		waitUpdateProgressListenerComplete();

		updater.removeUpdateProgressListener(mUpdateProgressListener);

		assertFalse("Updater still running?!", updater.isRunning());
		assertFalse("Activation not done?!", updater.getActivationDone());
	}
	
	public void testStartWithNullContext() {
		assertNotNull("Update progress listener is null!", 
				mUpdateProgressListener);
		
		Updater updater = RuntimeEngine.getUpdater();
		
		boolean caughtException = false;
		
		try {
			Log.d(LOG_TAG, "start with null context...");
			// The handler here still has a live looper, so only the null context can cause the
			// exception.
			updater.start(
					null, 
					new Handler(
							mUpdateProgressListenerThread.getLooper(), 
							updater),
					"SUBSCRIPTION_KEY_PLACEHOLDER",
					null,
					false, null);
		} catch(NullPointerException ex) {
			ex.printStackTrace();
			Log.e(LOG_TAG, ex.getMessage());
			caughtException = true;
		}
		
		assertTrue("Exception not thrown on null context!", caughtException == true);
	}

	public void testStartWithNullHandler() {
		Updater updater = RuntimeEngine.getUpdater();
		
		boolean caughtException = false;
		
		try {
			// A valid context with a null handler must also fail with NullPointerException.
			updater.start(getContext(), null,
					"SUBSCRIPTION_KEY_PLACEHOLDER",
					null,
					false, null);
		} catch(NullPointerException ex) {
			ex.printStackTrace();
			Log.e(LOG_TAG, ex.getMessage());
			caughtException = true;
		}
		
		assertTrue("Exception not thrown on invalid handler!", caughtException == true);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		// Uninitialising before initialising gives each test a freshly set up RuntimeEngine.
		RuntimeEngine.uninitialize();
		RuntimeEngine.initialize(this.getContext());
		
		UpdateScheduler.cancel(getContext());
		
		getContext().stopService(new Intent(getContext(), UpdaterService.class));
		
		mUpdateProgressListener = new Updater.OnUpdateProgressListener() {
			public void onUpdateProgress(int progressStep, Object data) {
				switch(progressStep) {
					case UpdaterProgressMessage.RESET_PROGRESS:
						Log.d(LOG_TAG, "onResetProgress");
						break;
					
					case UpdaterProgressMessage.CONNECTING_TO_HOST:
						Log.d(LOG_TAG, "onConnectingToHost");
						break;
					
					case UpdaterProgressMessage.CHECKING_UPDATES:
						Log.d(LOG_TAG, "onCheckingUpdates");
						break;
					
					case UpdaterProgressMessage.NEW_SOFTWARE_AVAILABLE:
						Log.d(LOG_TAG, "onNewSoftwareAvailable");
						Assert.assertTrue("Data is not of type UpdaterSoftwareAvailable!",
								data instanceof UpdaterThread.UpdaterSoftwareAvailable);
						if(data instanceof UpdaterThread.UpdaterSoftwareAvailable) {
							UpdaterThread.UpdaterSoftwareAvailable softwareData = (UpdaterThread.UpdaterSoftwareAvailable)data;
							softwareData.setDownloadAction(mDoSoftwareDownload);
						}
						break;
					
					case UpdaterProgressMessage.DOWNLOADING_ACTIVATION_FILES:
						Log.d(LOG_TAG, "onDownloadActivationFiles");
						break;
					
					case UpdaterProgressMessage.DOWNLOADING_SOFTWARE_FILES:
						Log.d(LOG_TAG, "onDownloadSoftwareFiles");
						break;
					
					case UpdaterProgressMessage.ACTIVATION_COMPLETE:
						Log.d(LOG_TAG, "onActivationComplete");
						break;
					
					default:
						// Any step outside 0 to 6 fails the test from the listener thread.
						Assert.fail("Unknown update progress phase!");
						break;
				}
			}
		};
	
		mUpdateProgressListenerThread = new HandlerThread("UpdateProgressListener");
		mUpdateProgressListenerThread.start();
	}

	@Override
	protected void tearDown() throws Exception {
		// Also covers tests that never stopped the thread themselves; after an earlier call the
		// field is null and this does nothing.
		waitUpdateProgressListenerComplete();
		
		UpdateScheduler.cancel(getContext());
		RuntimeEngine.uninitialize();
		mUpdateProgressListener = null;
		
		super.tearDown();
	}
	
	private void waitUpdateProgressListenerComplete() {
		if(mUpdateProgressListenerThread != null) {
			// quit stops the looper and drops any messages still queued, and join waits for the
			// thread to end. The field is cleared even when join is interrupted.
			mUpdateProgressListenerThread.getLooper().quit();
			try {
				mUpdateProgressListenerThread.join();
			} catch(InterruptedException ex) {
				Log.e(LOG_TAG, "tearDown(): " + ex.getMessage());
			} finally {
				mUpdateProgressListenerThread = null;
			}
		}
	}
}
