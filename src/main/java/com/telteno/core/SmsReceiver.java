/*
 * Receives incoming SMS from the system and hands each message to the engine's SmsDispatcher,
 * which passes it to the handlers that claim it.
 */
package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RuntimeEngine.exitIfStorageLow();
        SmsDispatcher dispatcher = RuntimeEngine.getSmsDispatcher();
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (dispatcher != null && messages != null) {
            for (SmsMessage message : messages) {
                dispatcher.dispatch(message);
            }
        }
    }
}
