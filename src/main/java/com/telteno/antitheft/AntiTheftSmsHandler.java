/*
 * Recognises SMS commands that start with #LOCK# or #WIPE#, ignoring case and surrounding
 * whitespace. It checks the text after the header against the stored master password and then asks
 * AntiTheft to lock or wipe the device. isHandleable() is only the prefix test. handleSms() acts
 * only while remote anti-theft is enabled.
 */
package com.telteno.antitheft;

import android.telephony.SmsMessage;

import com.telteno.common.FsLog;
import com.telteno.core.ISmsReceivedHandler;
import com.telteno.core.SmsDispatcher;

/**
 * Handles #LOCK# and #WIPE# commands from SMS messages.
 */
public class AntiTheftSmsHandler implements ISmsReceivedHandler {
    private static final String LOCK_DEVICE_MESSAGE = "#LOCK#";
    private static final String WIPE_DEVICE_MESSAGE = "#WIPE#";

    private static AntiTheftSmsHandler sSingleton = null;
    private static String LOG_TAG = AntiTheftSmsHandler.class.getSimpleName();

    /**
     * Returns true on every path, so the dispatcher always treats a matching message as consumed.
     * Only messages whose password check passes are scheduled for deletion. A message with a wrong
     * password, or one received while remote anti-theft is off, is left in place.
     */
    public boolean handleSms(SmsMessage sms, SmsDispatcher smsDispatcher) {
        // The message body carries the master password, so it is not logged
        FsLog.d(LOG_TAG, "handleSms()");
        if (AntiTheft.isRemoteAntiTheftEnabled()) {
        	AntiTheftSettings antiTheftSettings = AntiTheft.getAntiTheftSettings();
            String password = antiTheftSettings.getMasterPassword();

            String msgBody = sms.getDisplayMessageBody().trim();
            String upperCaseMsgBody = msgBody.toUpperCase();
            // The prefix test uses the upper-cased copy, but the original body goes to the
            // password check, so the password part keeps its letter case.
            if (upperCaseMsgBody.startsWith(LOCK_DEVICE_MESSAGE)) {	
            	if (!validateSmsPassword(msgBody, LOCK_DEVICE_MESSAGE, password))
            		return true;
                // A lock already in progress drops a repeated #LOCK# without calling lockDevice()
                // again, but that message is still deleted.
                if (AntiTheft.getIsLocking()) {
                    smsDispatcher.deleteSmsLater(sms);
                    return true;
                }
                AntiTheft.lockDevice();
            } else if (upperCaseMsgBody.startsWith(WIPE_DEVICE_MESSAGE)) {
            	if (!validateSmsPassword(msgBody, WIPE_DEVICE_MESSAGE, password))
            		return true;
                // During a lock, wipeDevice gets false and is skipped entirely if a wipe is
                // already running. Otherwise it gets true.
                if (AntiTheft.getIsLocking()) {
                    if (!AntiTheft.getIsWiping()) {
                        AntiTheft.wipeDevice(false);
                    }
                } else {
                    AntiTheft.wipeDevice(true);
                }
            }

            smsDispatcher.deleteSmsLater(sms);
        }
        return true;
    }

    public boolean isHandleable(SmsMessage sms) {
        String msgBody = sms.getDisplayMessageBody().toUpperCase().trim();
        return msgBody.startsWith(LOCK_DEVICE_MESSAGE) ||
                msgBody.startsWith(WIPE_DEVICE_MESSAGE);
    }
    
    private boolean validateSmsPassword(String msg, String header, String password) {
        msg = msg.trim();
        // Example: "#WIPE#secret" minus the 6-character header gives "secret". "#WIPE# secret"
        // gives " secret" with its leading space, because trim only touches the ends of the whole
        // message.
        String smsPassword = msg.substring(header.length());

        if (PasswordManager.checkPassword(password, smsPassword)) {
        	return true;
        } else {
        	return false;
        }
    }

    /**
     * Created lazily on first call. There is no synchronization around the null check.
     */
    public static AntiTheftSmsHandler getInstance() {
        if (null == sSingleton) {
            sSingleton = new AntiTheftSmsHandler();
        }
        return sSingleton;
    }
}
