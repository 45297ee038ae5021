/*
 * Hands SMS messages to the registered ISmsReceivedHandlers: incoming ones from SmsReceiver, and
 * the most recent ones in the inbox when poll() is asked, e.g. an activation SMS that arrived
 * before the app was installed. A handler may ask for a message to be deleted later, once the SMS
 * store holds it, since a message that has just arrived is not stored yet.
 */
package com.telteno.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;
import com.telteno.common.FsLog;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsDispatcher {
    private static final String LOG_TAG = "SmsDispatcher";
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    private static final String[] SMS_COLUMNS = { "address", "body", "date" };
    private static final String NEWEST_FIRST = "date DESC, _id DESC";
    private static final String SAME_MESSAGE = "address = ? AND body = ?";

    /**
     * How many of the newest inbox messages poll() reads.
     */
    private static final int POLL_LIMIT = 20;

    /**
     * The wait before a message marked by deleteSmsLater is deleted, long enough for the system
     * to have stored a message that has just arrived.
     */
    private static final long DELETE_DELAY = 5000;

    private final Context mContext;
    private final List<ISmsReceivedHandler> mHandlers = new CopyOnWriteArrayList<ISmsReceivedHandler>();
    private final Handler mDeleteHandler = new Handler(Looper.getMainLooper());

    public SmsDispatcher(Context context) {
        mContext = context;
    }

    public boolean hasHandler() {
        return !mHandlers.isEmpty();
    }

    /**
     * A handler that is already registered is not added again.
     */
    public void addSmsReceivedHandler(ISmsReceivedHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeSmsReceivedHandler(ISmsReceivedHandler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Gives the message to every handler that claims it; one that does not claim it does not
     * stop the others.
     */
    public void dispatch(SmsMessage sms) {
        for (ISmsReceivedHandler handler : mHandlers) {
            if (handler.isHandleable(sms)) {
                handler.handleSms(sms, this);
            }
        }
    }

    /**
     * Dispatches the newest POLL_LIMIT messages of the inbox.
     */
    public void poll() {
        Cursor cursor = mContext.getContentResolver().query(SMS_INBOX_URI, SMS_COLUMNS, null, null, NEWEST_FIRST);
        if (cursor == null) {
            FsLog.e(LOG_TAG, "SMS store not available.");
            return;
        }
        try {
            for (int i = 0; i < POLL_LIMIT && cursor.moveToNext(); i++) {
                SmsMessage sms = createSmsMessage(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                if (sms != null) {
                    dispatch(sms);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public void deleteSmsLater(SmsMessage sms) {
        final String[] message = { sms.getOriginatingAddress(), sms.getMessageBody() };
        mDeleteHandler.postDelayed(new Runnable() {
            public void run() {
                mContext.getContentResolver().delete(SMS_URI, SAME_MESSAGE, message);
            }
        }, DELETE_DELAY);
    }

    public static void deleteSms(Context context, String where) {
        context.getContentResolver().delete(SMS_URI, where, null);
    }

    /**
     * Makes a received message of a stored one: a GSM SMS-DELIVER PDU with the text in the GSM
     * 7-bit alphabet, or in UCS-2 when the alphabet lacks a character.
     */
    static SmsMessage createSmsMessage(String address, String body, long date) {
        return SmsMessage.createFromPdu(toDeliverPdu(address, body, date), SmsMessage.FORMAT_3GPP);
    }

    /** The PDU of a received message, as the phone hands it to SMS receivers. */
    public static byte[] toDeliverPdu(String address, String body, long date) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        String number = (address == null) ? "" : address.replaceAll("[^0-9+]", "");
        byte[] bcd = PhoneNumberUtils.numberToCalledPartyBCD(number, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN);
        pdu.write(number.replace("+", "").length()); // digits; a leading + makes the number international
        pdu.write(bcd, 0, bcd.length); // type of number, then the digits
        pdu.write(0x00); // protocol identifier
        byte[] userData;
        int dataCodingScheme;
        try {
            userData = GsmAlphabet.stringToGsm7BitPacked(body);
            dataCodingScheme = 0x00;
        } catch (EncodeException e) {
            byte[] ucs2 = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
            userData = new byte[ucs2.length + 1];
            userData[0] = (byte) ucs2.length;
            System.arraycopy(ucs2, 0, userData, 1, ucs2.length);
            dataCodingScheme = 0x08;
        }
        pdu.write(dataCodingScheme);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(date);
        int[] fields = { time.get(Calendar.YEAR) % 100, time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                time.get(Calendar.SECOND), 0 };
        for (int field : fields) {
            pdu.write((field % 10) << 4 | (field / 10)); // semi-octets, low digit first
        }
        pdu.write(userData, 0, userData.length); // length, then the text
        return pdu.toByteArray();
    }
}
