/*
 * Tests NetworkStatus connection detection and receiver registration. setUp initializes
 * RuntimeEngine, asserts that monitoring is already running, then stops it. Each test therefore
 * starts with no receiver registered. tearDown uninitializes RuntimeEngine.
 */
package com.telteno.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.test.AndroidTestCase;

public class NetworkStatusTest extends AndroidTestCase {


	public void testPreconditions() {
		
		NetworkStatus networkStatus = RuntimeEngine.getNetworkStatus();		
		// Assumes the test device has wifi or a non-roaming mobile connection.
		assertEquals("Connection not available!",   NetworkStatus.CONNECTION_AVAILABLE, NetworkStatus.getConnectionStatus(getContext()));	
		// False because setUp has just stopped monitoring.
		assertFalse ("Monitoring network state changes!",  networkStatus.isMonitoring());
		
	}
	
	public void testDeviceWithoutWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric shadow with wifi info set to null, which exercises the null check in
		// getConnectionStatus. The expected result depends on the shadow's mobile network being
		// connected and not roaming.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(NetworkStatus.CONNECTION_AVAILABLE, NetworkStatus.getConnectionStatus(getContext()));
	}
	
	/**
	 * JUnit 3 only runs methods whose names start with lower-case "test", so this method is not
	 * run automatically.
	 */
	public void TestBlockByRoamingSettings() {
		
		NetworkStatus networkStatus = RuntimeEngine.getNetworkStatus();
		assertTrue ("Cannot change network settings!", RuntimeEngine.getApplicationSettings().setNetworkToUse(ApplicationSettings.NetworkToUseType.OWN_OPERATOR_ONLY));
		
		assertEquals("Connection not blocked by roaming settings!", 
				NetworkStatus.BLOCKED_BY_SETTING, NetworkStatus.getConnectionStatus(getContext()));
		
		// Restores ALL_OPERATORS so the changed setting does not carry over to other tests.
		assertTrue ("Cannot revert network setting changes!", RuntimeEngine.getApplicationSettings().setNetworkToUse(ApplicationSettings.NetworkToUseType.ALL_OPERATORS));
		
	}

	public void TestNoConnectivity() {
		
		// Asserting false on false always passes.
		assertFalse ("test not implemented!", false);
	}
	
	public void testStartStopMonitorStateChanges() {
		
		NetworkStatus networkStatus = RuntimeEngine.getNetworkStatus();		
		// Returns true only when no receiver is registered, which setUp guarantees.
		assertTrue ("Could not start to monitor network state changes!",  networkStatus.startMonitorStateChanges(getContext(), new NetworkStateChangeReceiver()));		
		assertTrue ("Could not monitor state changes!", networkStatus.isMonitoring());
		// Unregisters the receiver so the context is not left holding it.
		networkStatus.stopMonitorStateChanges(getContext());
		assertFalse("Could not stop monitoring state changes!", networkStatus.isMonitoring());
		
	}
	
	// Android API methods.
	/*
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		
		assertTrue(RuntimeEngine.initialize(getContext()));
		
		NetworkStatus networkStatus = RuntimeEngine.getNetworkStatus(); 
		// RuntimeEngine.initialize is expected to have started monitoring already.
		assertTrue       ("Not monitoring network state changes!", networkStatus.isMonitoring());
		// Stop returns true only if a receiver was registered.
		assertTrue       ("Could not stop network monitor for test!", networkStatus.stopMonitorStateChanges(getContext()));		
	    getContext().stopService(new Intent("com.telteno.com.UpdaterService"));
	}

	/*
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {			
		RuntimeEngine.uninitialize();
	}

}
