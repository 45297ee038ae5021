/*
 * Tests ClientInfo, a ten-string record, by building it and reading each value back after setUp
 * has made sure the JNI library is installed. Each test builds its own ClientInfo, so tests share
 * no state apart from the installed library. Two kinds of bad input are checked, null and
 * over-length, first through the constructor and then through every setter, and the exact
 * IllegalArgumentException message is compared each time. A rejected construction must leave the
 * variable null, and a rejected setter call must leave the earlier value readable through its
 * getter.
 */
package com.telteno.core;

import java.io.IOException;

import junit.framework.TestCase;

public class ClientInfoTest extends TestCase {

    private static final int MAX_STRING_LENGTH = 50;
    /**
     * Three copies of a 21-character digit run, 63 characters in all, which is 13 over
     * MAX_STRING_LENGTH; every over-length case reuses this one value while the other arguments
     * stay short, so each rejection can only come from a single field.
     */
    private static final String VERY_LONG_STRING = "012345678901234567890012345678901234567890012345678901234567890";

	/**
	 * Runs before every test method. The install step is skipped when the helper reports the
	 * library is already present, so only the first test pays for it; an IOException is printed
	 * and turned into a test failure, so no test body runs without the native library.
	 */
	@Override
	protected void setUp() {
		if(!LibFsmsJniHelper.installed()) {
			try {
				LibFsmsJniHelper.install();
			} catch (IOException e) {
				e.printStackTrace();
				// fail throws from setUp, so JUnit marks the test failed and never runs its body.
				fail("ClientInfoTest::setUp(): failed to copy jni library");
			}
		}
	}
	
	/**
	 * Checks that the ten-argument constructor keeps each string in its own slot; every argument
	 * has a distinct value, so a swapped assignment inside ClientInfo shows up as a mismatched
	 * getter instead of passing unnoticed.
	 */
	public void testParameterizedConstructor() {
    	
    	// Argument order, as the getter checks below confirm: IMEI, IMSI, platform, OS version,
    	// vendor, device, firmware version, locale, software version, client type.
    	ClientInfo clientInfo = new ClientInfo("012345678901234567", 
    										   "765432109876543210", 
    										   "Android_1.5", 
    										   "1.5", 
    										   "Google", 
    										   "emulator", 
    										   "BANANA", 
    										   "en", 
    										   "1.0.1234",
    										   "1");
    	
    	assertNotNull(clientInfo);
    	// Besides the Java-side getters, the object must report a nonzero getNativePeer value once
    	// construction returns.
    	assertTrue(clientInfo.getNativePeer() != 0);
    	
    	// Each getter must return exactly the string passed at its position; assertEquals compares
    	// with equals, so an equal string passes even if it is a different instance.
    	assertEquals(clientInfo.getImei(), "012345678901234567");
    	assertEquals(clientInfo.getImsi(), "765432109876543210");
    	assertEquals(clientInfo.getPlatform(), "Android_1.5");
    	assertEquals(clientInfo.getOsVersion(), "1.5");
    	assertEquals(clientInfo.getVendor(), "Google");
    	assertEquals(clientInfo.getDevice(), "emulator");
    	assertEquals(clientInfo.getFirmwareVersion(), "BANANA");
    	assertEquals(clientInfo.getLocale(), "en");
    	assertEquals(clientInfo.getSoftwareVersion(), "1.0.1234");
    	assertEquals(clientInfo.getClientType(), "1");
    }
	
	/**
	 * Starts from ten empty strings and overwrites each field through its setter, reading it back
	 * at once; every new value differs from the empty start, so a setter that stored nothing or
	 * wrote another field fails its own assertion.
	 */
	public void testGetSetParameters() {
    	
    	// The constructor must accept empty strings: in this class only null and over-length
    	// values are expected to throw, and zero length is below any positive limit.
    	ClientInfo clientInfo = new ClientInfo("",
    										   "",
    										   "",
    										   "",
    										   "",
    										   "",
    										   "",
    										   "",
    										   "", 
    										   "");
    	
    	// The constructor returned, so ten empty values passed both the null check and the length
    	// check.
    	assertNotNull(clientInfo);
    	
    	clientInfo.setImei("12345");
    	assertEquals(clientInfo.getImei(), "12345");
    	
    	clientInfo.setImsi("654321");
    	assertEquals(clientInfo.getImsi(), "654321");

    	clientInfo.setPlatform("Android_1.0");
    	assertEquals(clientInfo.getPlatform(), "Android_1.0");

    	clientInfo.setOsVersion("1.6");
    	assertEquals(clientInfo.getOsVersion(), "1.6");
    	
    	clientInfo.setVendor("HTC");
    	assertEquals(clientInfo.getVendor(), "HTC");
    	
    	clientInfo.setDevice("Magic");
    	assertEquals(clientInfo.getDevice(), "Magic");

    	clientInfo.setFirmwareVersion("MUFFIN");
    	assertEquals(clientInfo.getFirmwareVersion(), "MUFFIN");

    	// Short values such as the two-letter locale and the one-character client type must be
    	// stored unchanged, so the setters enforce no minimum length.
    	clientInfo.setLocale("my");
    	assertEquals(clientInfo.getLocale(), "my");
    	
    	clientInfo.setSoftwareVersion("2.0.5678");
    	assertEquals(clientInfo.getSoftwareVersion(), "2.0.5678");
    	
    	clientInfo.setClientType("0");
    	assertEquals(clientInfo.getClientType(), "0");
    }

	
	/**
	 * Checks that the constructor rejects null. Each case assigns to clientInfo only if the
	 * constructor returns, so a thrown exception leaves the variable at its earlier null.
	 */
	public void testNullConstructorParameters() {
    	
		// Flag pattern used throughout: the flag is set only inside the catch and then asserted
		// true, so a constructor that returns normally fails the test, while any exception other
		// than IllegalArgumentException escapes the method and errors it.
		boolean exceptionThrown = false;
    	ClientInfo clientInfo = null;
		
    	try {
	    	// All ten arguments are null at once; this case alone cannot show which parameter is
	    	// checked, which is why single-null cases follow.
	    	clientInfo = new ClientInfo(null, 
					   					null, 
					   					null, 
					   					null, 
					   					null, 
					   					null, 
					   					null, 
					   					null, 
					   					null,
					   					null);
    	}
    	catch(IllegalArgumentException e) {
    		// The message must match exactly, so rewording it in ClientInfo breaks every null case
    		// here.
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	// Null here proves the assignment never ran: the constructor threw and never returned an
    	// object.
    	assertNull(clientInfo);
		
    	
    	// From here each case has exactly one null, moving from the last parameter back to the
    	// first, so every parameter's null check runs on its own while all other arguments are
    	// valid and short.
    	exceptionThrown = false;
    	try {
	    	// Only client type, the tenth argument, is null.
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					"en",
					   					"softwareVersion",
					   					null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	// Still null: this single-null case threw just as the all-null case did.
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					"en",
					   					null,
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	// Only locale, the eighth argument, is null; the others keep the same short values as
	    	// in the cases before.
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					null,
					   					"softwareVersion",
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					null,
					   					"locale",
					   					"softwareVersion",
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	// Only device, the sixth argument, is null.
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					null, 
					   					"firmwareVersion",
					   					"locale",
					   					"softwareVersion",
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	// Only vendor, the fifth argument, is null.
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					null,
					   					"device", 
					   					"firmwareVersion",
					   					"locale",
					   					"softwareVersion",
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					"platform",
					   					null,
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					"locale",
					   					"softwareVersion",
					   					"clientType");
		}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	// Only platform, the third argument, is null.
	    	clientInfo = new ClientInfo("12345",
					   					"54321",
					   					null,
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					"locale",
					   					"softwareVersion", 
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	// Only IMSI, the second argument, is null.
	    	clientInfo = new ClientInfo("12345",
					   					null,
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					"locale",
					   					"softwareVersion", 
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	exceptionThrown = false;
    	try {
	    	// Last single-null case: only IMEI, the first argument, is null.
	    	clientInfo = new ClientInfo(null,
					   					"54321",
					   					"platform",
					   					"osVersion",
					   					"vendor",
					   					"device", 
					   					"firmwareVersion",
					   					"locale",
					   					"softwareVersion", 
					   					"clientType");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    }
    	
    /**
     * Same shape as the null tests, but with VERY_LONG_STRING in one position at a time, in
     * argument order from IMEI to client type; the expected message differs from the null case, so
     * each assertion shows which check fired.
     */
    public void testVeryLongParametersInConstructor() {

		boolean exceptionThrown = false;
    	ClientInfo clientInfo = null;

    	// IMEI
    	try {
	    	// IMEI is too long; the other nine values match the valid ones from
	    	// testParameterizedConstructor apart from the software version, so only the IMEI
	    	// length can cause the throw.
	    	clientInfo = new ClientInfo(VERY_LONG_STRING, 
							   			"765432109876543210", 
							   			"Android_1.5", 
							   			"1.5", 
							   			"Google", 
							   			"emulator", 
							   			"BANANA", 
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		// Over-length input has its own message, distinct from "Parameters cannot be null."
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	// As with nulls, the variable stays null because the failed constructor never returned.
    	assertNull(clientInfo);
    	
    	
    	// IMSI
    	exceptionThrown = false;
    	try {
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			VERY_LONG_STRING,
							   			"Android_1.5", 
							   			"1.5", 
							   			"Google", 
							   			"emulator", 
							   			"BANANA", 
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Platform
    	exceptionThrown = false;
    	try {
	    	// Platform is too long; IMEI and IMSI here are 18 characters each, a length the
	    	// constructor accepts in testParameterizedConstructor.
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			"765432109876543210",
							   			VERY_LONG_STRING, 
							   			"1.5", 
							   			"Google", 
							   			"emulator", 
							   			"BANANA", 
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// OS Version
    	exceptionThrown = false;
    	try {
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			"765432109876543210", 
							   			"Android_1.5",
							   			VERY_LONG_STRING,
							   			"Google", 
							   			"emulator", 
							   			"BANANA", 
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Vendor
    	try {
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			"765432109876543210", 
							   			"Android_1.5", 
							   			"1.5", 
							   			VERY_LONG_STRING,
							   			"emulator", 
							   			"BANANA", 
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Device
    	exceptionThrown = false;
    	try {
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			"765432109876543210", 
							   			"Android_1.5", 
							   			"1.5", 
							   			"Google", 
							   			VERY_LONG_STRING,
							   			"BANANA", 
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Firmware Version
    	exceptionThrown = false;
    	try {
	    	// Firmware version, the seventh argument, is too long.
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			"765432109876543210", 
							   			"Android_1.5", 
							   			"1.5", 
							   			"Google", 
							   			"emulator", 
							   			VERY_LONG_STRING,
							   			"en", 
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Locale
    	try {
	    	// Locale is too long; the two-letter "en" used elsewhere is the valid baseline.
	    	clientInfo = new ClientInfo("012345678901234567", 
							   			"765432109876543210", 
							   			"Android_1.5", 
							   			"1.5", 
							   			"Google", 
							   			"emulator", 
							   			"BANANA", 
							   			VERY_LONG_STRING,
							   			"3.0.5432",
							   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Software Version
    	try {
	    	clientInfo = new ClientInfo("012345678901234567", 
	   			"765432109876543210", 
	   			"Android_1.5", 
	   			"1.5", 
	   			"Google", 
	   			"emulator", 
	   			"BANANA", 
	   			"en", 
				VERY_LONG_STRING,
	   			"1");
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    	
    	
    	// Client Type
    	try {
	    	// Client type, the last argument, is too long.
	    	clientInfo = new ClientInfo("012345678901234567", 
                    					"765432109876543210", 
                    					"Android_1.5", 
                    					"1.5", 
                    					"Google", 
                    					"emulator", 
                    					"BANANA", 
                    					"en", 
                    					"3.0.5432",
                                               VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNull(clientInfo);
    }
    
	/**
	 * Builds one valid object, then passes null to each setter in turn. Every failed setter must
	 * throw the same message as the constructor and leave the earlier value in place, so the check
	 * has to happen before the field is written.
	 */
	public void testSetNullParameters() {
    	
    	// Each starting value names its own field, so a wrong readback is easy to trace to the
    	// field it came from.
    	ClientInfo clientInfo = new ClientInfo("12345", 
				   					   "54321", 
				   					   "platform", 
				   					   "osVersion", 
				   					   "vendor", 
				   					   "device", 
				   					   "firmwareVersion",
				   					   "locale",
				   					   "softwareVersion",
				   					   "clientType");
    	
    	assertNotNull(clientInfo);
		boolean exceptionThrown = false;
		
		try {
	    	clientInfo.setImei(null);
		}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;
    	}
    	// The flag proves the setter threw; the two checks after it prove the object is still
    	// usable and that the old IMEI, 12345, survived.
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getImei(), "12345");

    	exceptionThrown = false;
    	try {
    		clientInfo.setImsi(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// The old IMSI, 54321, must survive the rejected call.
    	assertEquals(clientInfo.getImsi(), "54321");

    	exceptionThrown = false;
    	try {
    		clientInfo.setPlatform(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// Platform keeps its earlier value after the rejected null.
    	assertEquals(clientInfo.getPlatform(), "platform");
    	
		exceptionThrown = false;
    	try {
    		clientInfo.setOsVersion(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getOsVersion(), "osVersion");
    	
		exceptionThrown = false;
    	try {
    		clientInfo.setVendor(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getVendor(), "vendor");
    	
		exceptionThrown = false;
    	try {
    		clientInfo.setDevice(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// Device keeps its earlier value after the rejected null.
    	assertEquals(clientInfo.getDevice(), "device");
    	
		exceptionThrown = false;
    	try {
    		clientInfo.setFirmwareVersion(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getFirmwareVersion(), "firmwareVersion");
    	
		exceptionThrown = false;
    	try {
    		clientInfo.setLocale(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getLocale(), "locale");
    	
		exceptionThrown = false;
    	try {
    		clientInfo.setSoftwareVersion(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getSoftwareVersion(), "softwareVersion");

		exceptionThrown = false;
    	try {
    		clientInfo.setClientType(null);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Parameters cannot be null.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// Last setter checked; each of the ten rejected calls left its own field at the starting
    	// value.
    	assertEquals(clientInfo.getClientType(), "clientType");
	}
	
	/**
	 * Same as testSetNullParameters but for length: each setter gets VERY_LONG_STRING, must throw
	 * the over-length message and must leave the starting value readable through its getter.
	 */
	public void testSetVeryLongParameters() {
    	ClientInfo clientInfo = new ClientInfo("012345678901234567", 
											   "765432109876543210", 
											   "Android_1.5", 
											   "1.5", 
											   "Google", 
											   "emulator", 
											   "BANANA", 
											   "en", 
											   "4.0.9999",
											   "1");
    	
    	assertNotNull(clientInfo);
		boolean exceptionThrown = false;
		
		try {
	    	// The constructor accepted an 18-character IMEI, while the setter must refuse 63
	    	// characters, so the setter's limit lies somewhere between the two.
	    	clientInfo.setImei(VERY_LONG_STRING);
		}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// The rejected value must not be stored, even in part: the getter still returns the
    	// original 18 characters.
    	assertEquals(clientInfo.getImei(), "012345678901234567");

		// IMSI
    	exceptionThrown = false;
    	try {
    		clientInfo.setImsi(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// IMSI stays at its 18-character starting value after the 63-character attempt.
    	assertEquals(clientInfo.getImsi(), "765432109876543210");

    	// Platform
    	exceptionThrown = false;
    	try {
    		clientInfo.setPlatform(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getPlatform(), "Android_1.5");
    	
    	// OS Version
		exceptionThrown = false;
    	try {
    		clientInfo.setOsVersion(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// OS version keeps 1.5 after the rejected call.
    	assertEquals(clientInfo.getOsVersion(), "1.5");
    	
    	// Vendor
		exceptionThrown = false;
    	try {
    		clientInfo.setVendor(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getVendor(), "Google");
    	
    	// Device
		exceptionThrown = false;
    	try {
    		clientInfo.setDevice(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getDevice(), "emulator");
    	
    	// Firmware Version
		exceptionThrown = false;
    	try {
    		clientInfo.setFirmwareVersion(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getFirmwareVersion(), "BANANA");
    	
    	// Locale
		exceptionThrown = false;
    	try {
    		clientInfo.setLocale(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	assertEquals(clientInfo.getLocale(), "en");
    	
    	// Software Version
		exceptionThrown = false;
    	try {
    		clientInfo.setSoftwareVersion(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// Software version 4.0.9999 appears only in this test, so reading it back shows this
    	// object kept its own starting value.
    	assertEquals(clientInfo.getSoftwareVersion(), "4.0.9999");
    	
    	// Client Type
		exceptionThrown = false;
    	try {
    		clientInfo.setClientType(VERY_LONG_STRING);
    	}
    	catch(IllegalArgumentException e) {
    		assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
    		exceptionThrown = true;    		
    	}
    	assertTrue(exceptionThrown);
    	assertNotNull(clientInfo);
    	// Client type keeps its one-character value 1 after the rejected 63-character string.
    	assertEquals(clientInfo.getClientType(), "1");
    }
		
	
}
