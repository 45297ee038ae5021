/*
 * Tests the static lifecycle of RuntimeEngine: initialize must return true, make all six engine
 * getters non-null and extract the JNI library to the path from FileNameProvider, while
 * uninitialize must set every getter back to null yet leave the library file in place. Repeated
 * initialize or uninitialize calls must also be tolerated. RuntimeEngine state is static and
 * shared by all tests, so setUp resets it to an unloaded state with no extracted library before
 * each test, and tearDown releases whatever the test created; this way no test depends on the
 * order in which they run.
 */
package com.telteno.core;

import android.test.AndroidTestCase;

import com.telteno.common.FileNameProvider;

import java.io.File;

/**
 * AndroidTestCase supplies the Context passed to RuntimeEngine.initialize and
 * UpdateScheduler.cancel.
 */
public class RuntimeEngineTest extends AndroidTestCase {

	///////////////////////////////////////////////////////////////////
	// setUp() and tearDown() do following:
	///////////////////////////////////////////////////////////////////
	
	@Override
	protected void setUp() throws Exception {
		
		// clean up
		UpdateScheduler.cancel(getContext());
		// Releasing the engine objects before the library file is deleted leaves every getter
		// null, which testPreconditions asserts.
		RuntimeEngine.uninitialize();
		
		// delete the jni library, so that it can be re-extracted.
		File jniLibFile = new File(FileNameProvider.getFsmsJniLibraryFilePath());
		// The boolean result is ignored: on a first run the file is absent and delete simply
		// returns false. Removing the file lets testInitialize prove that initialize extracts the
		// library, instead of finding a copy left by an earlier test.
		jniLibFile.delete();
	}

	/**
	 * Leaves the extracted library on disk; only the next setUp deletes it.
	 */
	@Override
	protected void tearDown() throws Exception {
		
		// clean up
		RuntimeEngine.uninitialize();
		// Cancellation comes after uninitialize here, the reverse of setUp, and both calls run
		// even when the test never initialized the engine.
		UpdateScheduler.cancel(getContext());
	}

	
	///////////////////////////////////////////////////////////////////
	// Test cases:
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Checks for preconditions before the tests.
	 */
	public void testPreconditions() {
		
		// Engine class/resources should be in "unloadable" state.
		assertNull("able to get reference to browsing protection object!", RuntimeEngine.getBrowsingProtection());
		// Each getter must be null before any initialize call; a non-null value means state from
		// an earlier test leaked past setUp.
		assertNull("able to get reference to application settings object!", RuntimeEngine.getApplicationSettings());
		assertNull("able to get reference to device information object!", RuntimeEngine.getDeviceInformation());
		assertNull("able to get reference to subscription manager object!", RuntimeEngine.getSubscriptionManager());
		assertNull("able to get reference to network status object!", RuntimeEngine.getNetworkStatus());
		assertNull("able to get reference to updater object!", RuntimeEngine.getUpdater());
		
		// make sure that jni library file does not exist.
		assertFalse("jni file already exists!", new File(FileNameProvider.getFsmsJniLibraryFilePath()).exists());
	}

	/**
	 * Checks for engine classes instantiation.
	 */
	public void testInitialize() {		
		
		// RuntimeEngine should initialize properly.
		assertTrue("runtime engine initialization fails!", RuntimeEngine.initialize(getContext()));
		
		// Engine class instances should exists.
		assertNotNull("unable to get reference to browsing protection object!", RuntimeEngine.getBrowsingProtection());
		assertNotNull("unable to get reference to application settings object!", RuntimeEngine.getApplicationSettings());
		assertNotNull("unable to get reference to device information object!", RuntimeEngine.getDeviceInformation());
		assertNotNull("unable to get reference to subscription manager object!", RuntimeEngine.getSubscriptionManager());
		assertNotNull("unable to get reference to network status object!", RuntimeEngine.getNetworkStatus());
		assertNotNull("unable to get reference to updater object!", RuntimeEngine.getUpdater());
		
		// Jni library should be extracted to the storage.
		assertTrue("jni library file did not get extracted!", new File(FileNameProvider.getFsmsJniLibraryFilePath()).exists());
	}
	
	/**
	 * Checks for tolerance in case if engine classes instantiation is called several times.
	 */
	public void testDoubleInitialize() {
		
		// RuntimeEngine should initialize properly.
		assertTrue("runtime engine fails on first try!", RuntimeEngine.initialize(getContext()));
		// A second initialize on an already initialized engine must still return true and leave
		// the objects in place, which the getter checks below confirm.
		assertTrue("runtime engine fails on second try!", RuntimeEngine.initialize(getContext()));
		
		// Engine class instances should exists.
		assertNotNull("unable to get reference to browsing protection object!", RuntimeEngine.getBrowsingProtection());
		assertNotNull("unable to get reference to application settings object!", RuntimeEngine.getApplicationSettings());
		assertNotNull("unable to get reference to device information object!", RuntimeEngine.getDeviceInformation());
		assertNotNull("unable to get reference to subscription manager object!", RuntimeEngine.getSubscriptionManager());
		assertNotNull("unable to get reference to network status object!", RuntimeEngine.getNetworkStatus());
		assertNotNull("unable to get reference to updater object!", RuntimeEngine.getUpdater());

		// Jni library should be extracted to the storage.
		assertTrue("jni library file did not get extracted!", new File(FileNameProvider.getFsmsJniLibraryFilePath()).exists());
	}
	
	/**
	 * Checks for objects release.
	 */
	public void testUninitialize() {

		// RuntimeEngine should initialize properly.
		assertTrue("runtime engine initialization fails!", RuntimeEngine.initialize(getContext()));
		
		// Release the objects.
		RuntimeEngine.uninitialize();

		// Engine class/resources should be in "unloadable" state.
		assertNull("able to get reference to browsing protection object!", RuntimeEngine.getBrowsingProtection());
		// The getters are null after uninitialize even though the library file stays, so releasing
		// the objects and removing the extracted file are separate steps.
		assertNull("able to get reference to application settings object!", RuntimeEngine.getApplicationSettings());
		assertNull("able to get reference to device information object!", RuntimeEngine.getDeviceInformation());
		assertNull("able to get reference to subscription manager object!", RuntimeEngine.getSubscriptionManager());
		assertNull("able to get reference to network status object!", RuntimeEngine.getNetworkStatus());
		assertNull("able to get reference to updater object!", RuntimeEngine.getUpdater());

		// Jni library should remain in the storage.
		assertTrue("jni file is missing!", new File(FileNameProvider.getFsmsJniLibraryFilePath()).exists());
	}
	
	/**
	 * Checks that a second uninitialize on an already released engine neither throws nor changes
	 * the null getters or the library file.
	 */
	public void testDoubleUninitialize() {

		// RuntimeEngine should initialize properly.
		assertTrue("runtime engine initialization fails!", RuntimeEngine.initialize(getContext()));
		
		// Release the objects twice.
		RuntimeEngine.uninitialize();
		RuntimeEngine.uninitialize();
		
		// Engine class/resources should be in "unloadable" state.
		assertNull("able to get reference to browsing protection object!", RuntimeEngine.getBrowsingProtection());
		assertNull("able to get reference to application settings object!", RuntimeEngine.getApplicationSettings());
		assertNull("able to get reference to device information object!", RuntimeEngine.getDeviceInformation());
		assertNull("able to get reference to subscription manager object!", RuntimeEngine.getSubscriptionManager());
		assertNull("able to get reference to network status object!", RuntimeEngine.getNetworkStatus());
		assertNull("able to get reference to updater object!", RuntimeEngine.getUpdater());
		
		// Jni library should remain in the storage.
		assertTrue("jni file is missing!", new File(FileNameProvider.getFsmsJniLibraryFilePath()).exists());
	}

}
