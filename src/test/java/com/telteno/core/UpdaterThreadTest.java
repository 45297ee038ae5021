/*
 * Drives UpdaterThread end to end against a configured update server and checks both its final
 * results and the order and payload of the progress messages it posts. setUp starts a
 * HandlerThread whose Handler, with this test as callback, is passed to each UpdaterThread.
 * handleMessage runs on that listener thread: it tracks the last message id to enforce the
 * sequence, can call abort() or fill storage at a chosen message, and at ACTIVATION_COMPLETE
 * stores the results and notifies. Each test sets fields, starts the updater, joins it, then waits
 * on this for the results before asserting. tearDown joins both threads and deletes any filler
 * files.
 */
package com.telteno.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Also serves as the Handler.Callback for progress messages, so its fields are shared between the
 * JUnit thread and the listener thread.
 */
public class UpdaterThreadTest extends TestCase implements Handler.Callback{

	private static final String LOG_TAG = "UpdaterThreadTest"; 
	
	/**
	 * setUp deletes this file before each test, and the two storage-filling software tests assert
	 * that it is absent before they start.
	 */
	private static final String UPDATE_APK_FILENAME = "/data/data/com.telteno.browser/update.apk";
	/**
	 * Prefix for filler files. createDummyFiles appends a running index (0, 1, 2 and so on), and
	 * removeDummyFiles rebuilds the same names to delete them.
	 */
	private static final String DUMMY_FILENAME = "/data/data/com.telteno.browser/DummyFile";
	
	/**
	 * Sizes in bytes. GIGABYTE is 1024 × 1024 × 1024 = 1073741824, which still fits in an int
	 * below 2147483647.
	 */
	private static final int KILOBYTE = 1024;
	private static final int MEGABYTE = 1024 * KILOBYTE;
	private static final int GIGABYTE = 1024 * MEGABYTE;
	
	/**
	 * 512 × 1024 = 524288 bytes per filler file, so the 1000-file cap in createDummyFiles fills at
	 * most 500 MiB.
	 */
	private static final int SMALL_DUMMY_FILESIZE = 512 * KILOBYTE;
	/**
	 * 10 × 1048576 = 10485760 bytes per filler file, at most about 10000 MiB over 1000 files,
	 * twenty times the small size per file.
	 */
	private static final int LARGE_DUMMY_FILESIZE = 10 * MEGABYTE;
	
	/**
	 * Read by handleMessage on the listener thread to call abort(), and joined by
	 * waitUpdaterThreadCompletes. It stays null when a test never builds one.
	 */
	private UpdaterThread 			mUpdaterThread 			= null;
	/**
	 * Built in setUp on the listener thread's looper with this as callback, then passed to every
	 * UpdaterThread constructor.
	 */
	private Handler 					mActivationProgressHandler;
	private HandlerThread 		mProgressListenerThread;
	/**
	 * Id of the last progress message handled, or -1 before any. handleMessage asserts each new id
	 * against it to check ordering; ACTIVATION_COMPLETE leaves it unchanged.
	 */
	private int 							mPreviousMessageId 		= -1;
	/**
	 * Set on the listener thread at NEW_SOFTWARE_AVAILABLE. The test reads it only after
	 * waitForUpdaterResults, whose synchronized hand-off follows that write on the same listener
	 * thread.
	 */
	private boolean 				mNewSoftwareAvailableNotified = false;
	/**
	 * Passed back to the updater through setDownloadAction on the NEW_SOFTWARE_AVAILABLE payload.
	 */
	private boolean 				mDoSoftwareDownload 	= false;
	
	/**
	 * setUp overwrites this and the next three fields before each test. Tests that need other
	 * values replace them before constructing the updater.
	 */
	private String					mSubscriptionNumber = "";
	private String					mSubscriptionNumberLong = null;
	private ConnectionInfo 	mConnectionInfo 		= null;
	private ClientInfo 			mClientInfo					= null;
	
	/**
	 * Written inside a synchronized block by handleMessage on ACTIVATION_COMPLETE, and polled
	 * under the same lock by waitForUpdaterResults. Null means no completion has been seen yet.
	 */
	UpdaterThread.UpdaterResults mUpdaterResults 	= null;
	
	/**
	 * Only the negative case is checked, in handleMessage, where it fails the test on
	 * NEW_SOFTWARE_AVAILABLE. Values 0 and 1 both let that message through.
	 */
	private int 				mSoftwareDownloadExpected 		= 0; // 1: expected, < 0: not expected;
	/**
	 * Message id (0 to 5) at which handleMessage calls abort(). The value -1 matches no id, so the
	 * updater is never aborted.
	 */
	private int					mAbortAtMessage 							= -1;
	/**
	 * When true, handleMessage fills storage on CHECKING_UPDATES; when the next flag is true it
	 * does so on NEW_SOFTWARE_AVAILABLE. Either flag makes tearDown remove the filler files.
	 */
	private boolean 		mFloodStorageBeforeDatabaseDownload 	= false;
	private boolean 		mFloodStorageBeforeSoftwareDownload	= false;
	/**
	 * Index of the file whose write failed in createDummyFiles. removeDummyFiles deletes indices 0
	 * through this value inclusive.
	 */
	private int					mLastFileCreated 									= 0;
	/**
	 * Bytes written per filler file, chosen per test as either the small or the large size.
	 */
	private int 				mDummyFileSize 										= LARGE_DUMMY_FILESIZE; // default is large
	
	/**
	 * JUnit 3 finds public methods whose names start with test by reflection. This one only builds
	 * the updater and never starts it, so the join in tearDown returns at once for a thread that
	 * was never alive.
	 */
	@SuppressWarnings("unused")
	public void testConstructor() {
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null!", mUpdaterThread);
	}

	@SuppressWarnings("unused")
	public void testUpdater() {
		// Replaces setUp's client info with a different platform version and version number before
		// constructing the updater. mSoftwareDownloadExpected stays 0, so a NEW_SOFTWARE_AVAILABLE
		// message is accepted, and mDoSoftwareDownload stays false.
		mClientInfo = new ClientInfo(	"012345678901234567", // device id
																	"765432109876543210", // subscriber id
																	"Android1.5", // platform
																	"1.5", // platform version
																	"Google", // manufacturer
																	"emulator", // model
																	"BANANA", // firmware version
																	"en", // language
																	"9.9.9999", // version number
																	"1"); // Gateway activation
		
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		// Joining the updater alone is not enough. Messages are handled asynchronously on the
		// listener thread, so ACTIVATION_COMPLETE may still be queued when join returns, hence the
		// second wait for the results.
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		// Result code 0 together with activation and valid server info is the outcome every
		// passing-path test checks.
		assertEquals(	"Update process not successful!", 
									0, 
									mUpdaterResults.getResultCode());
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
	}
	
	@SuppressWarnings("unused")
	public void testActivateWithInvalidSubscriptionCode() {
		// Only the subscription number differs from setUp. The updater is expected to report
		// result code -3 with no activation and invalid server info.
		mSubscriptionNumber = "111111111111";
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process successful?!", 
									-3, 
									mUpdaterResults.getResultCode());
		assertFalse(	"MSP activation successful?!", 
									mUpdaterResults.getActivated());
		assertFalse(	"Server info is valid?!", 
									mUpdaterResults.getServerInfo().isValid());

	}
	
	@SuppressWarnings("unused")
	public void testActivateWithWrongMspAddress() {
    // Same port and path as setUp but a different host; the expected result code is -4.
    mConnectionInfo = new ConnectionInfo(	"update.novendor.example",  
                                          443,  
                                          "avs-web/AVS",
                                          null,
                                          0);  
    
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();

		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process successfuli?!", 
									-4, 
									mUpdaterResults.getResultCode());
		assertFalse(	"MSP activation successful?!", 
									mUpdaterResults.getActivated());
		assertFalse(	"Server info is valid?!", 
									mUpdaterResults.getServerInfo().isValid());
	}
	
	@SuppressWarnings("unused")
	public void testActivateWithWrongMspFilePath() {
		// Same host and port as setUp but a different file path; the expected result code is -5.
		mConnectionInfo = new ConnectionInfo(	"update.vendor.example",  
																					443,  
																					"hello-world/abcd",
																					null,
																					0);
    
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process successful?!", 
									-5, 
									mUpdaterResults.getResultCode());
		assertFalse(	"MSP activation successful?!", 
									mUpdaterResults.getActivated());
		assertFalse(	"Server info is valid?!", 
									mUpdaterResults.getServerInfo().isValid());
	}
	
	@SuppressWarnings("unused")
	public void testActivateWithWrongPlatform() {
		// Differs from setUp in platform, platform version, manufacturer and version number; the
		// expected result code is -27.
		mClientInfo = new ClientInfo(	"012345678901234567", // device id
																	"765432109876543210", // subscriber id
																	"Android_1.0", // platform
																	"1.0", // platform version
																	"HTC", // manufacturer
																	"emulator", // model
																	"BANANA", // firmware version
																	"en", // language
																	"0.5.0050", // version number
																	"1"); // Gateway activation
		mUpdaterThread = new UpdaterThread(
                mActivationProgressHandler,
                true,
                mSubscriptionNumber,
                mSubscriptionNumberLong,
                mConnectionInfo,
                mClientInfo);
		
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process successful?!", 
									-27, 
									mUpdaterResults.getResultCode());
		assertFalse(	"MSP activation successful?!", 
									mUpdaterResults.getActivated());
		assertFalse(	"Server info is valid?!", 
									mUpdaterResults.getServerInfo().isValid());
	}
	
	/**
	 * With the download requested, the test checks that the server info reports the update as
	 * downloaded with a non-null package path, alongside the NEW_SOFTWARE_AVAILABLE notification.
	 */
	@SuppressWarnings("unused")
	public void testActivateExpectSoftwareUpdateDoDownload() {
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process not successful!", 
									0, 
									mUpdaterResults.getResultCode());
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertTrue(		"New software available not notified!", 
									mNewSoftwareAvailableNotified);
		assertTrue(		"Software update downloaded not indicated!", 
									mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNotNull(	"Software update package path not indicated!", 
										mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Same setup as the previous test, but the download is declined through
	 * setDownloadAction(false). The notification must still arrive, while the downloaded flag must
	 * be false and the package path null.
	 */
	@SuppressWarnings("unused")
	public void testActivateExpectSoftwareUpdateSkipDownload() {
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = false;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process not successful!", 
									0, 
									mUpdaterResults.getResultCode());
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertTrue(		"New software available not notified!", 
									mNewSoftwareAvailableNotified);
		assertFalse(	"Software update downloaded indicated?!", 
									mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull(		"Software update package path indicated?!", 
									mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	@SuppressWarnings("unused")
	public void testActivateExpectNoSoftwareUpdate() {
		// Uses a far higher version number than setUp's. Because mSoftwareDownloadExpected is
		// negative, any NEW_SOFTWARE_AVAILABLE message fails the test inside handleMessage, and
		// the flag check below confirms none was seen.
		mClientInfo = new ClientInfo(	"012345678901234567", // device id
				"765432109876543210", // subscriber id
				"Android1.5", // platform
				"1.5", // platform version
				"HTC", // manufacturer
				"emulator", // model
				"BANANA", // firmware version
				"en", // language
				"999.999.9999", // version number
				"1"); // Gateway activation
		mSoftwareDownloadExpected = -1;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals(	"Update process not successful!", 
									0, 
									mUpdaterResults.getResultCode());
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertFalse(	"New software available notified?!", 
									mNewSoftwareAvailableNotified);
		assertFalse(	"Software update downloaded?!", 
									mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull(		"Software update package path return?!", 
									mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * abort() is called before start(), and mAbortAtMessage 0 also aborts again if RESET_PROGRESS
	 * is delivered. The test expects result code -2 with no activation. The long subscription
	 * number is passed as a literal null, equal to the field's value.
	 */
	@SuppressWarnings("unused")
	public void testAbortBeforeStart() {
		mAbortAtMessage = 0;
		mSoftwareDownloadExpected = 1;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							null, 
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.abort();
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals("Update process not aborted!", 
									-2, 
									mUpdaterResults.getResultCode());
		assertFalse("MSP activation successful?!", 
								mUpdaterResults.getActivated());
		assertFalse("ServerInfo is valid?!", 
								mUpdaterResults.getServerInfo().isValid());
	}
	
	/**
	 * Same expectations as the previous test, but here the abort comes only from handleMessage
	 * when RESET_PROGRESS arrives.
	 */
	@SuppressWarnings("unused")
	public void testAbortAfterResetProgress() {
		mAbortAtMessage = 0;
		mSoftwareDownloadExpected = 1;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
				
		waitForUpdaterResults();
		
		assertEquals("Update process not aborted!", 
								-2, 
								mUpdaterResults.getResultCode());
		assertFalse("MSP activation successful?!", 
								mUpdaterResults.getActivated());
		assertFalse("ServerInfo is valid?!", 
								mUpdaterResults.getServerInfo().isValid());
	}
	
	/**
	 * Aborts at CONNECTING_TO_HOST and expects result code -2 with no activation and invalid
	 * server info.
	 */
	@SuppressWarnings("unused")
	public void testAbortAfterConnectingToHost() {
		mAbortAtMessage = 1;
		mSoftwareDownloadExpected = 1;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals("Update process not aborted!", 
								-2, 
								mUpdaterResults.getResultCode());
		assertFalse("MSP activation successful?!", 
								mUpdaterResults.getActivated());
		assertFalse("ServerInfo is valid?!", 
								mUpdaterResults.getServerInfo().isValid());
	}
	
	/**
	 * Aborts at CHECKING_UPDATES. Unlike the earlier abort points, activation and valid server
	 * info are still expected alongside result code -2, with no new-software notification and no
	 * download.
	 */
	@SuppressWarnings("unused")
	public void testAbortAfterCheckingUpdates() {
		mAbortAtMessage = 2;
		mSoftwareDownloadExpected = 1;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals("Update process not aborted!", 
								-2, 
								mUpdaterResults.getResultCode());
		assertTrue("MSP activation not successful!", 
								mUpdaterResults.getActivated());
		assertTrue("Server info is not valid!", 
								mUpdaterResults.getServerInfo().isValid());
		assertFalse("New software available notified?!", 
								mNewSoftwareAvailableNotified);
		assertFalse("Software update downloaded?!", 
								mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull("Software update package path return?!", 
								mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Aborts during DOWNLOADING_ACTIVATION_FILES, yet expects result code 0 with activation, no
	 * new-software notification and no download.
	 */
	@SuppressWarnings("unused")
	public void testAbortAfterDownloadingActivationFiles() {
		mAbortAtMessage = 4;
		mSoftwareDownloadExpected = 1;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals("Update process not ok!", 
								0, 
								mUpdaterResults.getResultCode());
		assertTrue("MSP activation not successful!", 
								mUpdaterResults.getActivated());
		assertTrue("Server info is not valid!", 
								mUpdaterResults.getServerInfo().isValid());
		assertFalse("New software available notified?!", 
								mNewSoftwareAvailableNotified);
		assertFalse("Software update downloaded?!", 
								mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull("Software update package path return?!", 
								mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Aborts at NEW_SOFTWARE_AVAILABLE right after setDownloadAction(true) has been called on the
	 * payload. The test expects -2, the notification recorded, and no downloaded package or path.
	 */
	@SuppressWarnings("unused")
	public void testAbortAfterNewSoftwareAvailable() {
		mAbortAtMessage = 3;
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals("Update process not aborted!", 
								-2, 
								mUpdaterResults.getResultCode());
		assertTrue("MSP activation not successful!", 
								mUpdaterResults.getActivated());
		assertTrue("Server info is not valid!", 
								mUpdaterResults.getServerInfo().isValid());
		assertTrue("New software available not notified?!", 
								mNewSoftwareAvailableNotified);
		assertFalse("Software update downloaded?!", 
								mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull("Software update package path is not null?!", 
								mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Aborts at the first DOWNLOADING_SOFTWARE_FILES progress message. It expects -2, activation,
	 * the notification, and no downloaded package or path.
	 */
	@SuppressWarnings("unused")
	public void testAbortAfterDownloadSoftwareFiles() {
		mAbortAtMessage = 5;
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();
		
		waitUpdaterThreadCompletes();
		
		waitForUpdaterResults();
		
		assertEquals("Update process not aborted!", 
								-2, 
								mUpdaterResults.getResultCode());
		assertTrue("MSP activation not successful!", 
								mUpdaterResults.getActivated());
		assertTrue("Server info is not valid!", 
								mUpdaterResults.getServerInfo().isValid());
		assertTrue("New software available not notified?!", 
								mNewSoftwareAvailableNotified);
		assertFalse("Software update downloaded?!", 
								mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull("Software update package path is not null?!", 
								mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Fills storage with 10 MiB files when CHECKING_UPDATES arrives. The run passes with either
	 * -16 or -25, while activation and server info must still be valid and no new-software
	 * notification may arrive.
	 */
	@SuppressWarnings("unused")
	public void testFloodStorageBeforeDatabaseDownload() {
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mFloodStorageBeforeDatabaseDownload = true;
		mDummyFileSize = LARGE_DUMMY_FILESIZE; 
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();

		waitUpdaterThreadCompletes();

		waitForUpdaterResults();
		
		Log.i(LOG_TAG, "Updater result = " + Integer.toString(mUpdaterResults.getResultCode()));
		assertTrue(		"Update process corrupted db / corrupted file not reported!",
									(mUpdaterResults.getResultCode() == -16) ||
									(mUpdaterResults.getResultCode() == -25));
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertFalse(	"New software available notified?!", 
									mNewSoftwareAvailableNotified);
		assertFalse(	"Software update downloaded?!", 
									mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull(		"Software update package path is not null?!", 
									mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Same as the previous test but with 512 KiB filler files. Accepted result codes are -25 or
	 * -19, and here the new-software notification is required.
	 */
	@SuppressWarnings("unused")
	public void testFloodStorageBeforeDatabaseDownload2() {
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mFloodStorageBeforeDatabaseDownload = true;
		mDummyFileSize = SMALL_DUMMY_FILESIZE;
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();

		waitUpdaterThreadCompletes();

		waitForUpdaterResults();
		
		Log.i(LOG_TAG, "Updater result = " + Integer.toString(mUpdaterResults.getResultCode()));
		assertTrue(		"Update process corrupted db / insufficent storage not reported!",
									(mUpdaterResults.getResultCode() == -25) ||
									(mUpdaterResults.getResultCode() == -19));
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertTrue(		"New software available not notified?!", 
									mNewSoftwareAvailableNotified);
		assertFalse(	"Software update downloaded?!", 
									mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull(		"Software update package path is not null?!", 
									mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Fills storage with 10 MiB files when NEW_SOFTWARE_AVAILABLE arrives, after
	 * setDownloadAction(true) has been called. The result must be nonzero, either -25 or -19, with
	 * no downloaded package.
	 */
	@SuppressWarnings("unused")
	public void testFloodStorageBeforeSoftwareDownload() {
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mFloodStorageBeforeSoftwareDownload = true;
		mDummyFileSize = LARGE_DUMMY_FILESIZE;
		// Relies on setUp having deleted the file, so a leftover package cannot pass as a download
		// from this run.
		assertFalse("Update.apk already exist!", (new File(UPDATE_APK_FILENAME)).exists());
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();

		waitUpdaterThreadCompletes();

		waitForUpdaterResults();
		
		Log.i(LOG_TAG, "Updater result = " + Integer.toString(mUpdaterResults.getResultCode()));
		assertFalse(	"update process ok?!", mUpdaterResults.getResultCode() == 0);
		assertTrue(		"Update process corrupted file / insufficient storage space not reported!",
									(mUpdaterResults.getResultCode() == -25) ||
									(mUpdaterResults.getResultCode() == -19));
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertTrue(		"New software available not notified?!", 
									mNewSoftwareAvailableNotified);
		assertFalse(	"Software update downloaded?!", 
									mUpdaterResults.getServerInfo().isSoftwareUpdateDownloaded());
		assertNull(		"Software update package path is not null?!", 
									mUpdaterResults.getServerInfo().getSoftwareUpdatePackagePath());
	}
	
	/**
	 * Small-file variant of the previous test. Only activation, server info validity and the
	 * notification are asserted; the result code is just logged.
	 */
	@SuppressWarnings("unused")
	public void testFloodStorageBeforeSoftwareDownload2() {
		mSoftwareDownloadExpected = 1;
		mDoSoftwareDownload = true;
		mFloodStorageBeforeSoftwareDownload = true;
		mDummyFileSize = SMALL_DUMMY_FILESIZE;
		assertFalse("Update.apk already exist!", (new File(UPDATE_APK_FILENAME)).exists());
		mUpdaterThread = new UpdaterThread(
																							mActivationProgressHandler,
																							true,
																							mSubscriptionNumber,
																							mSubscriptionNumberLong,
																							mConnectionInfo,
																							mClientInfo);
		assertNotNull("UpdaterThread null", mUpdaterThread);
		mUpdaterThread.start();

		waitUpdaterThreadCompletes();

		waitForUpdaterResults();
		
		Log.i(LOG_TAG, "Updater result = " + Integer.toString(mUpdaterResults.getResultCode()));
		assertTrue(		"MSP activation not successful!", 
									mUpdaterResults.getActivated());
		assertTrue(		"Server info is not valid!", 
									mUpdaterResults.getServerInfo().isValid());
		assertTrue(		"New software available not notified?!", 
									mNewSoftwareAvailableNotified);
	}
	
	/**
	 * Runs on the listener thread for every progress message the updater posts to
	 * mActivationProgressHandler, so its assertions and fail calls throw there, not on the JUnit
	 * thread. It checks each id against mPreviousMessageId, inspects the payload in msg.obj, and
	 * calls abort() or fills storage as the test fields direct. Returning true marks the message
	 * as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // RESET_PROGRESS
			Log.d(LOG_TAG, "handleMessage(): RESET_PROGRESS received");
			// RESET_PROGRESS must be the first message, so the last id must still be setUp's -1.
			assertEquals( 	"Unexpected: RESERT_PROGRESS!",
											-1, mPreviousMessageId);
			if (mAbortAtMessage == 0) {
				Log.d(LOG_TAG, "Trigger abort from on reset progress...");
				mUpdaterThread.abort();
			}
			// Recording the id after the abort call means the next message is still checked
			// against RESET_PROGRESS, whether or not an abort was requested.
			mPreviousMessageId = msg.what;
			break;
		case 1: // CONNECTING_TO_HOST
			Log.d(LOG_TAG, "handleMessage(): CONNECTING_TO_HOST received");
			// if previous message was not reset progress
			assertEquals( 	"Unexpected: CONNECTING_TO_HOST!",
											0, mPreviousMessageId);
			if (mAbortAtMessage == 1) {
				Log.d(LOG_TAG, "Trigger abort from on connecting to host...");
				mUpdaterThread.abort();
			}
			mPreviousMessageId = msg.what;
			break;
		case 2: // CHECKING_UPDATES
			Log.d(LOG_TAG, "handleMessage(): CHECKING_UPDATES received");
			// if previous message was not connecting to host
			assertEquals( 	"Unexpected: CHECKING_UPDATES!",
											1, mPreviousMessageId);
			if (mAbortAtMessage == 2) {
				Log.d(LOG_TAG, "Trigger abort from on checking updates...");
				mUpdaterThread.abort();
			}
			// Filling storage here blocks the listener thread until createDummyFiles returns, so
			// later progress messages wait in the queue until then.
			if (mFloodStorageBeforeDatabaseDownload) {
				createDummyFiles();
			}
			mPreviousMessageId = msg.what;
			break;	
		case 3: // NEW_SOFTWARE_AVAILABLE
			Log.d(LOG_TAG, "handleMessage(): NEW_SOFTWARE_AVAILABLE received");
			// Fails before the flag below is set, so a test that forbids new software never sees
			// the flag as true.
			if (mSoftwareDownloadExpected < 0) {
				fail("UpdaterThreadTest::handleMessage(): software download not expected");
			}
			mNewSoftwareAvailableNotified = true;
			// Accepted only after CHECKING_UPDATES (2) or a DOWNLOADING_ACTIVATION_FILES progress
			// message (4).
			assertTrue( 			"Unexpected: NEW_SOFTWARE_AVAILABLE!",
												mPreviousMessageId == 2 ||
												mPreviousMessageId == 4);
			assertNotNull( 		"No data supplied with NEW_SOFTWARE_AVAILABLE!", 
													msg.obj);
			assertTrue(				"Data is not of type UpdaterSoftwareAvailable!",
												msg.obj instanceof UpdaterThread.UpdaterSoftwareAvailable);
			UpdaterThread.UpdaterSoftwareAvailable softwareAvailable = (UpdaterThread.UpdaterSoftwareAvailable)msg.obj;
			assertNotNull( 		"Software available version is null?!", 
													softwareAvailable.getSoftwareVersion());
			// Hands the test's download choice back through the payload object before any abort or
			// storage filling is triggered.
			softwareAvailable.setDownloadAction(mDoSoftwareDownload);
			if (mAbortAtMessage == 3) {
				Log.d(LOG_TAG, "Trigger abort from on new software available...");
				mUpdaterThread.abort();
			}
			if (mFloodStorageBeforeSoftwareDownload) {
				createDummyFiles();
			}
			mPreviousMessageId = msg.what;
			break;
		case 4: // DOWNLOADING_ACTIVATION_FILES
			Log.d(LOG_TAG, "handleMessage(): DOWNLOADING_ACTIVATION_FILES received");
			// if previous message was not checkingUpdates or downloadingActivationFiles
			assertTrue( 			"Unexpected: DOWNLOAD_ACTIVATION_FILES!",
												mPreviousMessageId == 2 ||
												mPreviousMessageId == 4);
			// Id 4 may repeat once per progress step, so 4 is an allowed predecessor of itself.
			// The payload must carry a positive total size and a progress value from 1 up to that
			// total; for example, progress 2048 of 8192 passes, while progress 0 fails.
			assertNotNull(		"No data supplied with DOWNLOADING_ACTIVATION_FILES!",
													msg.obj);
			assertTrue(				"Download activation files, data is not of type UpdaterDownloadProgress!",
												msg.obj instanceof UpdaterThread.UpdaterDownloadProgress);
			UpdaterThread.UpdaterDownloadProgress downloadProgress = (UpdaterThread.UpdaterDownloadProgress)msg.obj;
			assertTrue(				"Download activation files, download total size is 0?!",
												downloadProgress.getTotalSize() > 0);
			assertTrue(				"Download activation files, dowload progress is less than 0?!",
												downloadProgress.getProgress() > 0);
			assertTrue(				"Download activation files, download progress is more than total size?!",
												downloadProgress.getProgress() <= downloadProgress.getTotalSize());
			if (mAbortAtMessage == 4) {
				Log.d(LOG_TAG, "Triggger abort from on downloading activation files...");
				mUpdaterThread.abort();
			}
			mPreviousMessageId = msg.what;
			break;		
		case 5: // DOWNLOADING_SOFTWARE_FILES
			Log.d(LOG_TAG, "handleMessage(): DOWNLOADING_SOFTWARE_FILES received");
			// if previous message was not checkingUpdates, downloadingActivationFiles,
			// newSoftwareAvailable or downloadingSoftwareFiles
			assertTrue( 			"Unexpected: DOWNLOAD_SOFTWARE_FILES!",
												mPreviousMessageId == 2 ||
												mPreviousMessageId == 4 ||
												mPreviousMessageId == 3 ||
												mPreviousMessageId == 5);
			// Same payload checks as for activation files. This message is also allowed after
			// NEW_SOFTWARE_AVAILABLE (3) and after itself, for repeated progress steps.
			assertNotNull(		"No data supplied with DOWNLOAD_SOFTwARE_FILES!",
													msg.obj);
			assertTrue(				"Download software files, data is not of type UpdaterDownloadProgress!",
												msg.obj instanceof UpdaterThread.UpdaterDownloadProgress);
			UpdaterThread.UpdaterDownloadProgress softwareDownloadProgress = (UpdaterThread.UpdaterDownloadProgress)msg.obj;
			assertTrue(				"Download software files, download total size is 0?!",
												softwareDownloadProgress.getTotalSize() > 0);
			assertTrue(				"Download software files, dowload progress is less than 0?!",
												softwareDownloadProgress.getProgress() > 0);
			assertTrue(				"Download software files, download progress is more than total size?!",
												softwareDownloadProgress.getProgress() <= softwareDownloadProgress.getTotalSize());
			Log.d(LOG_TAG, "progress = " + Integer.toString(softwareDownloadProgress.getProgress()) + "; total size = " + Integer.toString(softwareDownloadProgress.getTotalSize()));
			// This check runs on every software progress message, so abort() is first called at
			// the earliest one.
			if (mAbortAtMessage == 5) {
				Log.d(LOG_TAG, "Trigger abort from on downloading software files...");
				mUpdaterThread.abort();
			}
			mPreviousMessageId = msg.what;
			break;
		case 6: // ACTIVATION_COMPLETE
			Log.d(LOG_TAG, "handleMessage(): ACTIVATION_COMPLETE received");
			// any earlier progress message may precede the completion
			assertTrue( 			"Unexpected: ACTIVATION_COMPLETE!",
												mPreviousMessageId == 0 ||
												mPreviousMessageId == 1 ||
												mPreviousMessageId == 2 ||
												mPreviousMessageId == 4 ||
												mPreviousMessageId == 5 ||
												mPreviousMessageId == 3);
			// The id is not stored, so mPreviousMessageId keeps the last progress id.
			assertNotNull(		"No data supplied with ACTIVATION_COMPLETE!",
													msg.obj);
			assertTrue(				"data is not of type UpdaterResults!",
												msg.obj instanceof UpdaterThread.UpdaterResults);
			
			// Storing and notifying under the lock on this pairs with the wait loop in
			// waitForUpdaterResults. If this runs before the test starts waiting, the non-null
			// field makes that loop skip wait() entirely.
			synchronized(this) {
				mUpdaterResults = (UpdaterThread.UpdaterResults)msg.obj;
				this.notify();
			}
			
			break;
		default:
			// Any id outside 0 to 6 fails the test.
			fail("UpdaterThreadTest::handleMessage() unrecognized messagereceived");
			break;
		}
		return true;
	}
	
	/**
	 * Runs before every test. It makes sure the native library is installed, sets every test field
	 * to its default, deletes the update package and starts the listener thread. The handler must
	 * exist before a test constructs its UpdaterThread, since the constructor receives it.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Install jni library if needed
		if (!LibFsmsJniHelper.installed()) {
			try {
				LibFsmsJniHelper.install();
			} catch (java.io.IOException e) {
				e.printStackTrace();
				// The tests cannot proceed without the library, so a copy failure fails setUp.
				fail("UpdaterThreadTest::setUp(): failed to copy jni library");
			}
		}
		
		// Defaults that individual tests override: subscription, server connection and client
		// description, with a low version number.
		mSubscriptionNumber = "YOUR_SUBSCRIPTION_NUMBER";
		mConnectionInfo = new ConnectionInfo(	"update.vendor.example",  
				443,  
				"avs-web/AVS",
				null,
				0);    
		mClientInfo = new ClientInfo(	"012345678901234567", // device id
				"765432109876543210", // subscriber id
				"Android1.5", // platform
				"1.5", // platform version
				"HTC", // manufacturer
				"emulator", // model
				"BANANA", // firmware version
				"en", // language
				"0.0.1", // version number
				"1"); // Gateway activation

		// Restores the defaults: no previous message, no abort point, no storage filling, no
		// expectation about new software, large filler size.
		mPreviousMessageId = -1;
		mNewSoftwareAvailableNotified = false;
		mSoftwareDownloadExpected = 0;
		mDoSoftwareDownload = false;
		mAbortAtMessage = -1;
		mUpdaterResults = null;
		mFloodStorageBeforeDatabaseDownload = false;
		mFloodStorageBeforeSoftwareDownload = false;
		mDummyFileSize = LARGE_DUMMY_FILESIZE;
		mLastFileCreated = 0;
		
		// delete update.apk if it exist
		File file = new File(UPDATE_APK_FILENAME);
		if (file.exists()) {
			Log.d(LOG_TAG, "setUp(): deleting update.apk");
			file.delete();
		}

		// Create and start the background thread that listens to the updater progress.
		mProgressListenerThread = new HandlerThread("ProgressListenerThread");
		mProgressListenerThread.start();
		// getLooper() blocks until the started thread has prepared its looper, so the handler is
		// bound to a running looper.
		mActivationProgressHandler = new Handler(mProgressListenerThread.getLooper(), this);
	}
	
	/**
	 * Order matters here. The updater is joined first so it posts no more messages, then the
	 * listener looper is quit and its thread joined, and only then are filler files removed.
	 */
	@Override
	protected void tearDown() throws Exception {
		
		// if updater thread is running wait for it to finish
		waitUpdaterThreadCompletes();
		mUpdaterThread = null;
		
		// tear down progress listener thread
		mProgressListenerThread.getLooper().quit();
	  // Joining after quit waits for the listener thread to leave its loop. An interrupt is logged
	  // and teardown continues.
	  try
        {
            mProgressListenerThread.join();
            mProgressListenerThread = null;
        
        }
        catch(InterruptedException e)
        {
        	Log.e(LOG_TAG, "tearDown(): " + e.getMessage());
        }
		mProgressListenerThread = null;
		mActivationProgressHandler = null;
		
		mSubscriptionNumber = "";
		mConnectionInfo = null;
		mClientInfo = null;
		mUpdaterResults = null;
		
		// Removal runs only after a storage-filling test, and mLastFileCreated bounds how many
		// names are deleted.
		if ((mFloodStorageBeforeDatabaseDownload) ||
				(mFloodStorageBeforeSoftwareDownload)) {
			removeDummyFiles();
		}
		
		super.tearDown();
	}
	
	/**
	 * Blocks the caller until the updater thread ends, and does nothing when no updater was built.
	 * An interrupt is only logged, so the method can return before the thread has ended.
	 */
	private void waitUpdaterThreadCompletes() {
		if (mUpdaterThread != null) {
			try {
				mUpdaterThread.join();
			} catch (InterruptedException ex) {
				Log.e(LOG_TAG, "waitUpdaterThreadCompletes(): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Waits on this until handleMessage stores a non-null result, so it returns only after
	 * ACTIVATION_COMPLETE has been handled; a listener thread that died on a failed assertion
	 * stores none, and the test fails after ten minutes instead of hanging.
	 */
	private void waitForUpdaterResults() {
		long deadline = System.currentTimeMillis() + 600000;
		synchronized(this) {
			// The loop re-checks the field after every wakeup. This covers spurious wakeups and
			// interrupts, which are logged and followed by another wait.
			while (mUpdaterResults == null) {
				assertTrue("No updater results", System.currentTimeMillis() < deadline);
				try {
					this.wait(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					Log.e(LOG_TAG, ex.getMessage());
				}
			}
		}
	}

	/**
	 * Writes zero-filled files of mDummyFileSize bytes, named DUMMY_FILENAME plus 0, 1, 2 and so
	 * on, until a write throws IOException or 1000 files exist. It is called from handleMessage,
	 * so it runs on the listener thread.
	 */
	private void createDummyFiles() {
		int fileNumber = 0;
		FileOutputStream out = null;
		while ((true) && (fileNumber < 1000)) {
			try {
				// Each file is created, written in one call and closed before the next. out is
				// reset to null after a clean close, so the catch block closes only a stream that
				// is still open.
				// Kept at the index being written, so that removeDummyFiles also reaches the last
				// file of a run that wrote all 1000.
				mLastFileCreated = fileNumber;
				File file = new File(DUMMY_FILENAME + Integer.toString(fileNumber));
				file.createNewFile();
				out = new FileOutputStream(file);
				// A fresh buffer is allocated for each file; at the large size that is a
				// 10485760-byte array on every iteration.
				byte[] emptyBuf = new byte[mDummyFileSize];
				out.write(emptyBuf);
				out.flush();
				out.close();
				Log.d(LOG_TAG, DUMMY_FILENAME + Integer.toString(fileNumber) + " created.");
				out = null;
				fileNumber++;
			} catch (IOException e) {
				Log.e(LOG_TAG, "createDummyFiles(): " + e.getMessage());
				e.printStackTrace();
				// Records the index that failed. For example, if writing DummyFile7 threw after
				// files 0 to 6 were written, this becomes 7; file 7 may exist partly written, so
				// removeDummyFiles includes it.
				mLastFileCreated = fileNumber;
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
						Log.e(LOG_TAG,"createDummyFiles(): could not close last file created. " + e1.getMessage());
						e1.printStackTrace();
					}
				}
				break;
			}
		}
		Log.d(LOG_TAG, "last " + DUMMY_FILENAME + Integer.toString(mLastFileCreated) + " created.");
	}
	
	/**
	 * Deletes DummyFile0 through DummyFile plus mLastFileCreated; with mLastFileCreated set to 7,
	 * that is eight files. Deleting a name that does not exist returns false, and the result is
	 * ignored.
	 */
	private void removeDummyFiles() {
		for (int counter = 0; counter <= mLastFileCreated; counter++) {
			Log.d(LOG_TAG, "removing file " + DUMMY_FILENAME + Integer.toString(counter));
			File file = new File(DUMMY_FILENAME + Integer.toString(counter));
			file.delete();
		}
	}
	
}
