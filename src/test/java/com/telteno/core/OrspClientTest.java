/*
 * Exercises OrspClient against its native library. setUp installs the JNI library if it is absent,
 * initializes RuntimeEngine and creates an initialized client. tearDown cleans up the client and
 * removes its cache.
 */
package com.telteno.core;

import android.test.AndroidTestCase;

import java.io.IOException;

public class OrspClientTest extends AndroidTestCase {

	private OrspClient mOrspClient = null;
			
	public void testInitialize() {

		// Discards the client made in setUp so that initialize is checked on a fresh instance.
		mOrspClient.cleanUp();
		mOrspClient.removeCache();
		mOrspClient = null;
		mOrspClient = new OrspClient();
				
		assertEquals(true, mOrspClient.initialize());
		mOrspClient.cleanUp();
		mOrspClient.removeCache();
	}
	
	public void testReset() {

		assertEquals(true, mOrspClient.resetConnection());
		// Reruns the URL checks to show the connection still works after a reset.
		testCheckReputation();
	}	
	
	public void testCheckReputation() {

		// verifyUrl also returns true when the reputation check fails, so only the false
		// expectations prove that a rating was received.
		assertEquals(true , mOrspClient.verifyUrl("http://www.google.com"));
		assertEquals(true , mOrspClient.verifyUrl("http://www.yahoo.com"));
		assertEquals(true , mOrspClient.verifyUrl("http://www.facebook.com"));
		assertEquals(true , mOrspClient.verifyUrl("http://www.cnn.com"));
		assertEquals(false, mOrspClient.verifyUrl("http://unsafe.sample-host.example"));
		assertEquals(false, mOrspClient.verifyUrl("http://www.wsxhost.net"));
		assertEquals(false, mOrspClient.verifyUrl("http://www.xp-police.com"));
		assertEquals(false, mOrspClient.verifyUrl("http://www.unsafe-demo.example"));
		
	}
	
	// Android API methods.
	/*
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() {

		// Must come before OrspClient is first used, because its static initializer loads the
		// library from this path.
		if (LibFsmsJniHelper.installed() == false) {				
			try {
				LibFsmsJniHelper.install();
			} catch (IOException e) {
				e.printStackTrace();
				fail("ServerInfoTest::setUp(): failed to copy jni library!");
			}
		}

		// Needed before new OrspClient, whose constructor reads the last verification time from
		// application settings.
		RuntimeEngine.initialize(getContext());
		
		mOrspClient = new OrspClient();		
		assertEquals(true, mOrspClient.initialize());
	}

	/*
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() {

		mOrspClient.cleanUp();
		mOrspClient.removeCache();
		RuntimeEngine.uninitialize();		
	}
}
