/*
 * Sends a text message through the phone's default SMS manager, in several parts when it is too
 * long for one. An empty number or text sends nothing.
 */
package com.telteno.common;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class SmsSender {
    private static final String LOG_TAG = "SmsSender";

    public static boolean sendMessage(String destinationNumber, String messageText) {
        if (destinationNumber == null || destinationNumber.length() == 0
                || messageText == null || messageText.length() == 0) {
            FsLog.e(LOG_TAG, "No number or text to send.");
            return false;
        }
        SmsManager smsManager = SmsManager.getDefault();
        if (SmsMessage.calculateLength(messageText, false)[0] > 1) {
            smsManager.sendMultipartTextMessage(destinationNumber, null, smsManager.divideMessage(messageText), null, null);
        } else {
            smsManager.sendTextMessage(destinationNumber, null, messageText, null, null);
        }
        return true;
    }

    private SmsSender() {
    }
}
