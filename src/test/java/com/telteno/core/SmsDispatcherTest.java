/*
 * Tests SmsDispatcher's handler registration, its dispatch and its polling of the device SMS
 * store. Three handlers share the outer mSmsHandled flag: one accepts every message, one accepts
 * none, and one accepts only bodies starting with the test prefix. setUp resets the flag and each
 * test reads it after dispatch or poll. The polling test writes messages through the SMS content
 * provider, and tearDown deletes every message whose body starts with UNITTEST_HDR so that other
 * messages are left untouched.
 */
package com.telteno.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.test.AndroidTestCase;

public class SmsDispatcherTest extends AndroidTestCase {
	
	/**
	 * Inserts go to the inbox URI, while cleanup deletes from the whole SMS table, so test
	 * messages are removed from any folder.
	 */
	private static Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	private static Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	private static String LOG_TAG = "SmsDispatcherTest";

	/**
	 * Every injected body starts with this prefix, and cleanUnitTestSms matches on it.
	 */
	private static String UNITTEST_HDR = "#UNITTEST#"; 
	
	private SmsDispatcher mSmsDispatcher = null;
	
	private ISmsReceivedHandler mPositiveHandler = null;
	private ISmsReceivedHandler mNegativeHandler = null;
	private ISmsReceivedHandler mTestSmsHandler = null;
	
	/**
	 * Set by whichever handler's handleSms runs; setUp clears it so that a value left by a
	 * previous test cannot pass an assertion.
	 */
	private boolean mSmsHandled = false;
	
	///////////////////////////////////////////////////////////////////
	// SMS received handlers 
	///////////////////////////////////////////////////////////////////
	
	private class PositiveTestHandler implements ISmsReceivedHandler {
		
		public boolean isHandleable(SmsMessage sms) {
			return true;
		}

		public boolean handleSms(SmsMessage sms, SmsDispatcher smsDispatcher) {
			mSmsHandled = true;
			return true;
		}	
	}	

	private class NegativeTestHandler implements ISmsReceivedHandler {
		
		/**
		 * Never claims a message, so its handleSms should not be reached; testNegativeHandling
		 * asserts exactly that.
		 */
		public boolean isHandleable(SmsMessage sms) {
			return false;
		}

		public boolean handleSms(SmsMessage sms, SmsDispatcher smsDispatcher) {
			mSmsHandled = true;
			return true;
		}	
	}
	
	private class TestSmsHandler implements ISmsReceivedHandler {
		
		private final String HEADER = UNITTEST_HDR + "TestSms#";
		
		public boolean isHandleable(SmsMessage sms) {
			// Only bodies beginning with "#UNITTEST#TestSms#" are claimed; the rubbish messages
			// share UNITTEST_HDR but not the TestSms# suffix.
			return sms.getDisplayMessageBody().startsWith(HEADER);
		}

		public boolean handleSms(SmsMessage sms, SmsDispatcher smsDispatcher) {
			mSmsHandled = true;
			return true;
		}	
	}
	
	///////////////////////////////////////////////////////////////////
	// setUp() and tearDown() do following:
	///////////////////////////////////////////////////////////////////

    protected void setUp() throws Exception {
        super.setUp();
        
        // create an instance of SmsDispatcher
        mSmsDispatcher = new SmsDispatcher(this.getContext());
        
        // get some handlers
        mPositiveHandler = new PositiveTestHandler();
        mNegativeHandler = new NegativeTestHandler();
        mTestSmsHandler = new TestSmsHandler();
        
        // set sms flag to false
        mSmsHandled = false;
    }

    /**
     * Deletes the test messages before super.tearDown, and since JUnit runs tearDown even after a
     * failed assertion, they do not stay in the provider.
     */
    protected void tearDown() throws Exception {
    	// clean up the unittest SMS
    	cleanUnitTestSms();
    	
        super.tearDown();
    }
    
	///////////////////////////////////////////////////////////////////
	// Helpers:
	///////////////////////////////////////////////////////////////////
    
    /**
     * Injects SMS to database.
     * @param header 	the head keyword
     * @param num 		number of SMS injections
     */
    private void injectSms(String header, int num) {
    	// initialize the content resolver
    	Context context = this.getContext();
    	
    	// create the content values
    	ContentValues values = new ContentValues();
    	// Every injected message uses the same sender address; only the body varies.
    	values.put("address", "0060123231111");
    	
    	// write the sms db
    	for (int i = 0; i < num; i++) {
	    	// The ContentValues object is reused, so each put overwrites the previous body; with
	    	// header "#UNITTEST#rubbish#" and i = 0 the body is "#UNITTEST#rubbish#message: 0".
	    	values.put("body", header + "message: " + Integer.toString(i));
	    	context.getContentResolver().insert(SMS_INBOX_URI, values);
    	}	
    }
    
    /**
     * Cleans up the unittest SMS
     */
    private void cleanUnitTestSms() {
    	// initialize the content resolver
    	Context context = this.getContext();  

    	// clean up the sms
    	String where = "body LIKE '" + UNITTEST_HDR + "%'"; 
    	// The prefix is concatenated into the where clause with a trailing %, so LIKE matches any
    	// body that begins with UNITTEST_HDR; no selection arguments are passed.
    	context.getContentResolver().delete(SMS_CONTENT_URI, where, null);
    }
    
	///////////////////////////////////////////////////////////////////
	// Test cases:
	///////////////////////////////////////////////////////////////////
    
    /**
     * Tests for registering and removing SMS handlers.
     */
    public void testRegisterRemoveHandler() {
        // Check that there is no handler by default.
        assertFalse(mSmsDispatcher.hasHandler());
        
        // Add a positive handler.
        mSmsDispatcher.addSmsReceivedHandler(mPositiveHandler);
        assertTrue(mSmsDispatcher.hasHandler());
        
        // Remove the handler.
        mSmsDispatcher.removeSmsReceivedHandler(mPositiveHandler);
        assertFalse(mSmsDispatcher.hasHandler());
    }
    
    /**
     * Tests for sms handling.
     * 	- Positive handler
     */
    public void testPositiveHandling() {
    	// Add a negative handler.
        mSmsDispatcher.addSmsReceivedHandler(mNegativeHandler);
        
    	// Add a positive handler.
        mSmsDispatcher.addSmsReceivedHandler(mPositiveHandler);
        // The refusing handler is registered first, so the flag becomes true only if dispatch
        // moves past a handler whose isHandleable is false and reaches the positive one.
        assertTrue(mSmsDispatcher.hasHandler());
        
        // Give it a SMS
        mSmsDispatcher.dispatch(new SmsMessage(new com.android.internal.telephony.gsm.SmsMessage()));
        
        // Make sure positive handler receive it.
        assertTrue(mSmsHandled);
    }
    
    /**
     * Tests for sms handling.
     * 	- Negative handler
     */
    public void testNegativeHandling() {
    	// Add a negative handler.
        mSmsDispatcher.addSmsReceivedHandler(mNegativeHandler);
        assertTrue(mSmsDispatcher.hasHandler());
        
        // Give it a SMS
        mSmsDispatcher.dispatch(new SmsMessage(new com.android.internal.telephony.gsm.SmsMessage()));
        
        // Make sure the SMS was not handled.
        assertFalse(mSmsHandled);
    }

    /**
     * Tests for polling received sms messages from DB.
     * 	- firstly inject some unittest sms to DB;
     * 	  register handler and poll
     *   - secondly clean the unittest sms, inject new ones and
     *   	check if the dispatcher gets the test sms
     */
    public void testSmsPolling() {
    	// inject some test sms to db
    	String unittestSmsHdr = UNITTEST_HDR + "TestSms#";
    	// inject some test sms at the beginning
    	injectSms(unittestSmsHdr, 1);   	
    	// inject some rubbish unittest sms
    	injectSms(UNITTEST_HDR + "rubbish#", 50);
    	
    	// add a sms handler and poll
        mSmsDispatcher.addSmsReceivedHandler(mTestSmsHandler);
        assertTrue(mSmsDispatcher.hasHandler());
        // The only TestSms# message is older than 50 rubbish ones, and the test expects this poll
        // not to deliver it. Below, one followed by 10 rubbish messages must be delivered, so poll
        // is expected to reach only a limited number of recent messages.
        mSmsDispatcher.poll();   	
    	
        // make sure that we did not get the sms
        assertFalse(mSmsHandled);
        
        // clean the sms messages first
        cleanUnitTestSms();
        
    	// inject some rubbish unittest sms
    	injectSms(UNITTEST_HDR + "rubbish#", 30);
        
        // inject some test sms
    	injectSms(unittestSmsHdr, 1);   	
    	// inject some rubbish unittest sms
    	injectSms(UNITTEST_HDR + "rubbish#", 10);
    	
    	// poll the sms
        mSmsDispatcher.addSmsReceivedHandler(mTestSmsHandler);
        // The same handler object is added again; mSmsHandled is still false from the first round,
        // so only this poll can set it.
        assertTrue(mSmsDispatcher.hasHandler());
        mSmsDispatcher.poll();  	
        
        // make sure that we got the sms
        assertTrue(mSmsHandled);
    }

}
