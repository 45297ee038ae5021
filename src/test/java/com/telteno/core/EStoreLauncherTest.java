/*
 * Checks that the purchase URL equals one rebuilt independently from the same settings and device
 * values, in the same parameter order. setUp initializes RuntimeEngine before reading device
 * information, and tearDown uninitializes it.
 */
package com.telteno.core;

import android.test.AndroidTestCase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EStoreLauncherTest extends AndroidTestCase {

	private DeviceInformation deviceInformation;

	@Override
	protected void setUp() throws Exception {
		// RuntimeEngine must be initialized before getDeviceInformation is called.
		RuntimeEngine.initialize(getContext());
		deviceInformation = RuntimeEngine.getDeviceInformation();
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		RuntimeEngine.uninitialize();
		super.tearDown();
	}

	/**
	 * Test ASKNET purchase request string is constructed correctly.
	 */
	public void testConstructAsknetPurchaseRequestString() {
		String expectedValue = null;
		String returnValue   = null;
		
		try {
			returnValue = EStoreLauncher.constructAsknetPurchaseRequestString();
			expectedValue = "https://estore.example/cgi-bin/addcart?";
			// Add using correct order - Assumed that, First parameter passed in method used with '?' and rest is concatenate using '&'. 
			// Values will be encoded using UTF-8 type.
			expectedValue += URLEncoder.encode("SUBSCODE", "UTF-8") 			+ "=" + URLEncoder.encode(RuntimeEngine.getApplicationSettings().getSubscriptionNumber(), "UTF-8");
			// The expected string always contains MCC and MNC, so the test assumes the device
			// reports both. A null would throw NullPointerException, which the catch below does
			// not handle.
			expectedValue += "&" + URLEncoder.encode("MCC", "UTF-8") 			+ "=" + URLEncoder.encode(deviceInformation.getMobileCountryCode(), "UTF-8");
			expectedValue += "&" + URLEncoder.encode("MNC", "UTF-8") 			+ "=" + URLEncoder.encode(deviceInformation.getMobileNetworkCode(), "UTF-8");
			expectedValue += "&" + URLEncoder.encode("AFFILIATE_ID", "UTF-8") 	+ "=" + URLEncoder.encode(deviceInformation.getOperatorId(), "UTF-8");
			expectedValue += "&" + URLEncoder.encode("LANG_CODE", "UTF-8") 		+ "=" + URLEncoder.encode(deviceInformation.getLanguageCode(), "UTF-8");
			expectedValue += "&" + URLEncoder.encode("TYPE", "UTF-8") 			+ "=" + URLEncoder.encode("PURC", "UTF-8");
			// Append rest without encoding.
			expectedValue += "&ARTICLE_ID=FSBP";
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this branch is not expected to run.
			e.printStackTrace();
		}
		// Whole-string equality, so any change in parameter order or encoding fails the test.
		assertTrue(returnValue.equals(expectedValue));
	}

}
