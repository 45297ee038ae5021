/*
 * Integer constants naming device actions: lock, wipe, show message, unlock and registering a
 * broadcast receiver.
 */
package com.telteno.antitheft;

public class SmsAction {
    public static final int LOCK_DEVICE = 0x00;
    public static final int WIPE_DEVICE = 0x01;
    public static final int SHOW_MESSAGE = 0x04;
    public static final int UNLOCK_DEVICE = 0x08;
    public static final int REGISTER_BROADCAST_RECEIVER = 0x10;    
}
