/*
 * Parses an activation SMS, checks its key and server address, and stores both in the application
 * settings; once the subscription is activated, such messages are only queued for deletion.
 * isHandleable picks messages by their header, handleSms validates them step by step and stops at
 * the first failed check, and a lazily created shared instance serves callers.
 */
package com.telteno.core;

import android.content.Context;
import android.telephony.SmsMessage;

import com.telteno.common.Base64LikeCoder;
import com.telteno.common.FsLog;
import com.telteno.common.StringValidator;

// Used to handle "Activation" SMS message.
public class ActivationSmsHandler implements ISmsReceivedHandler {
    private static final int INDEX_OF_KEY = 0;
    private static final int INDEX_OF_URL = 1;
    private static final int MIN_MESSAGE_SEGMENTS = 2;
    private static final int LONG_KEY_LENGTH = 28;
    private static final String SEPARATOR = ";";
    private static final String KEY_HEADER = "Key=";
    private static final String URL_HEADER = "URL=";
    private static final String ANTIVIRUS_ACTIVATION_HEADER = "Anti-Virus activation:";

    private static ActivationSmsHandler sSingleton = null;
    
    private static String LOG_TAG = "ActivationSmsHandler";
    private static String MALFORMED_SMS_ERROR_MSG = "Incomplete or malformed activation sms";

    /**
     * Returns true on every path, whether the message was stored, rejected as malformed or queued
     * for deletion; a malformed message is only logged.
     */
    @Override
    public boolean handleSms(SmsMessage sms, SmsDispatcher smsDispatcher) {
        String smsMsgBody = sms.getDisplayMessageBody().trim();
        FsLog.d(LOG_TAG, smsMsgBody);
        if (RuntimeEngine.getSubscriptionManager().isActivated()) {
            smsDispatcher.deleteSmsLater(sms);
            return true;
        }
        // Guards the substring below when the body is no longer than the header; handleSms strips
        // that many characters without checking the header itself, relying on isHandleable having
        // matched it.
        if (smsMsgBody.length() <= ANTIVIRUS_ACTIVATION_HEADER.length()) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }
        smsMsgBody = smsMsgBody.substring(ANTIVIRUS_ACTIVATION_HEADER.length()).trim(); // Strip "Anti-Virus activation:"
        if (!smsMsgBody.endsWith(SEPARATOR)) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }
        // Drops the closing separator before decoding, so only the encoded payload reaches the
        // decoder.
        smsMsgBody = smsMsgBody.substring(0, smsMsgBody.length() - 1);

        String decodedSmsContent = null;
        try {
            decodedSmsContent = Base64LikeCoder.decode(smsMsgBody);
        } catch (IllegalArgumentException e) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }

        // The decoded text must hold at least a key segment and a URL segment, in that order;
        // segments past the second are ignored.
        String[] segments = decodedSmsContent.split(SEPARATOR);
        if (segments.length < MIN_MESSAGE_SEGMENTS) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }

        String key = segments[INDEX_OF_KEY];
        if (!key.startsWith(KEY_HEADER)) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }
        key = key.substring(KEY_HEADER.length());
        if (key.length() != LONG_KEY_LENGTH) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }
        
        String url = segments[INDEX_OF_URL];
        if (!url.startsWith(URL_HEADER)) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }
        url = url.substring(URL_HEADER.length());
        if (!StringValidator.isValidMspServerAddress(url)) {
            FsLog.e(LOG_TAG, MALFORMED_SMS_ERROR_MSG);
            return true;
        }

        FsLog.d(LOG_TAG, "Key received");
        FsLog.d(LOG_TAG, "URL = " + url);
        // Nothing is saved unless both the key and the address passed every check above.
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setLongSubscriptionNumber(key);
        settings.setActivationSmsServerAddress(url);

        return true;
    }

    @Override
    public boolean isHandleable(SmsMessage sms) {
        return sms.getDisplayMessageBody().trim().startsWith(ANTIVIRUS_ACTIVATION_HEADER);
    }

    public static void cleanActivationSms(Context context) {
        // The trailing % makes the LIKE filter match any message body that starts with the header.
        String where = "body LIKE '" + ANTIVIRUS_ACTIVATION_HEADER + "%'";
        SmsDispatcher.deleteSms(context, where);
    }

    /**
     * Creates the instance on first call; after deleteInstance the next call makes a new one.
     */
    public static ActivationSmsHandler getInstance() {
        if (null == sSingleton) {
            sSingleton = new ActivationSmsHandler();
        }
        return sSingleton;
    }

    public static void deleteInstance() {
        sSingleton = null;
    }
}
