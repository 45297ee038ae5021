/*
 * On every call-state change, records in AntiTheft whether the phone is ringing. While a lock is
 * in progress, it also forwards the state and number, with the AntiTheft context, to the
 * anti-theft phone state manager.
 */
package com.telteno.antitheft;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Handles phone call events.
 */
public class AntitheftPhoneStateListener extends PhoneStateListener {

    public void onCallStateChanged(int state, String incomingNumber) {
        // Signal whether the phone is ringing or not
        AntiTheft.setIsPhoneCalling(state == TelephonyManager.CALL_STATE_RINGING);
        
        // Notify the phone state manager if we are locking the device
        if(AntiTheft.getIsLocking()) {
            AntiTheft.getAntitheftPhoneStateManager().onPhoneStateChangedListener(
                    AntiTheft.getContext(), state, incomingNumber);
        }
        
        super.onCallStateChanged(state, incomingNumber);
    }
}
