/*
 * Checks the default values of a newly constructed ServerInfo: a non-zero native peer, but no
 * validity, expiry date, URL, ticket or update data, a Disabled purchase mode and an Undefined
 * service state. setUp installs the JNI library first because ServerInfo loads it when the class
 * is initialized.
 */
package com.telteno.core;

import java.io.IOException;

import junit.framework.TestCase;

public class ServerInfoTest extends TestCase {
	
	///////////////////////////////////////////////////////////////////
	// setUp() does following:
	///////////////////////////////////////////////////////////////////
	
	@Override
	protected void setUp() {
		// load native library.
		if(LibFsmsJniHelper.installed() == false) {
			try {
				// Runs only when LibFsmsJniHelper reports the library missing; an IOException
				// while copying it fails the test.
				LibFsmsJniHelper.install();
			} catch(IOException ex) {
				ex.printStackTrace();
				fail("ServerInfoTest::setUp(): failed to copy jni library!");
			}
		}
	}

	
	///////////////////////////////////////////////////
	// Test cases:
	///////////////////////////////////////////////////
	
	/**
	 * Check for constructor without any parameters.
	 */
	public void testDefaultConstructor() {
		
		ServerInfo emptyServerInfo = new ServerInfo();
		assertNotNull(emptyServerInfo);
		// A non-zero peer shows that native create succeeded; every later getter reads through it.
		assertTrue(emptyServerInfo.getNativePeer() != 0);
		assertFalse(emptyServerInfo.isValid());
		assertNull(emptyServerInfo.getExpiryDate());

		assertNull(emptyServerInfo.getPurchaseUrl());
		assertEquals(PurchaseMode.Disabled, emptyServerInfo.getPurchaseMode());

		assertNull(emptyServerInfo.getSubscriptionTicket());
		assertTrue(emptyServerInfo.getServiceState() == ServiceState.Undefined);
		assertFalse(emptyServerInfo.isDeviceChanged());
		assertFalse(emptyServerInfo.isSoftwareUpdateDownloaded());
		assertNull(emptyServerInfo.getSoftwareUpdatePackagePath());
		assertNull(emptyServerInfo.getSoftwareVersion());
		assertTrue(emptyServerInfo.getSoftwareFileSize() == 0);
		assertFalse(emptyServerInfo.isSoftwareForced());
		assertFalse(emptyServerInfo.isNewKeyAcceptanceSuccessful());
	}
}
