package com.telteno.core;

import android.telephony.SmsMessage;

/**
 * Interface that needs to be implemented by the sms receiver as well as sms
 * handlers.
 * Through this class, the sms dispatcher switches the responsibility of sending from sender to sms handlers.
 */
public interface ISmsReceivedHandler {

	/**
	 * Checks if sms is handleable by this handler. Eg. HTTP Command, OTA INBOX
	 * Notification, TCP Command, Purchase SMS.
	 * 
	 * @param message
	 *            Message to check for.
	 * 
	 * @return <code>true</code> message is handleable, <code>false</code>
	 *         otherwise.
	 * @see SmsDispatcher
	 */
	boolean isHandleable(SmsMessage message);

	/**
	 * Handles the given message.
	 * 
	 * @param message
	 *            Message to handle.
	 * @param dispatcher
	 *            Dispatcher used to handle the sent sms messages.
	 * 
	 * @return <code>true</code> message handling was successful,
	 *         <code>false</code> otherwise.
	 */
	boolean handleSms(SmsMessage message, SmsDispatcher dispatcher);

}
