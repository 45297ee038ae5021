package com.telteno.core;

/**
 * Purchase modes used in current implementation.
 * 
 * Includes also "Disabled" state for disabling purchasing from app.
 * 
 * @ingroup purchasing
 * 
 */
public enum PurchaseMode {
    Disabled, ContinuousSubscription_SMS, TimeLimited_OTP_SMS, Retail, ContinuousSubscription_CC_SMS, TimeLimited_OTP_CC_SMS, TwoPhasePurchase_Cont_SMS
};
