/*
 * Keeps an ordered registry of phone-state callbacks and passes each reported state and phone
 * number to all of them. It uses a plain LinkedList, unlike the copy-on-write list in
 * KeyguardStateListener.
 */
package com.telteno.antitheft;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

public class PhoneStateManager {
	private LinkedList<OnPhoneStateChangedListener> mPhoneStateChangedListenerList = new LinkedList<OnPhoneStateChangedListener>();
	
	public interface OnPhoneStateChangedListener {
		public void OnPhoneStateChanged(Context context, int phoneState, String phoneNumber);
	}
	
	/**
	 * Returns false for null or an already registered listener, so each listener appears at most
	 * once.
	 */
	public boolean addPhoneStateChangedListener(OnPhoneStateChangedListener phoneStateChangedListener) {
		return (phoneStateChangedListener != null 
				&& mPhoneStateChangedListenerList != null
				&& !mPhoneStateChangedListenerList.contains(phoneStateChangedListener)) ? mPhoneStateChangedListenerList.add(phoneStateChangedListener) :false;
	}
	
	/**
	 * Returns false when the listener was not registered.
	 */
	public boolean removePhoneStateChangedListener(OnPhoneStateChangedListener phoneStateChangedListener) {
		return (phoneStateChangedListener != null 
				&& mPhoneStateChangedListenerList != null) ? mPhoneStateChangedListenerList.remove(phoneStateChangedListener) : false;
	}
	
	public void onPhoneStateChangedListener(Context context, int phoneState, String phoneNumber) {
		if (mPhoneStateChangedListenerList != null) {
			Iterator<OnPhoneStateChangedListener> phoneStateChangedIterator = mPhoneStateChangedListenerList.iterator();
			while (phoneStateChangedIterator.hasNext()) {
				OnPhoneStateChangedListener listener = phoneStateChangedIterator.next();
				if (listener != null) {
					// Callbacks run synchronously on the caller's thread, in registration order.
					listener.OnPhoneStateChanged(context, phoneState, phoneNumber);
				}
			}
		}
	}


}
