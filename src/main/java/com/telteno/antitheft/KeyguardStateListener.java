/*
 * Keeps a registry of keyguard-state callbacks and passes each reported state to every registered
 * callback in the order they were added. The copy-on-write list lets a callback unregister itself
 * during a notification, as LockScreenActivity does, without disturbing the loop in progress.
 */
package com.telteno.antitheft;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyguardStateListener {

	private List<OnKeyguardStateChangedListener> mKeyguardStateChangedListenerList = new CopyOnWriteArrayList<OnKeyguardStateChangedListener>();

	public interface OnKeyguardStateChangedListener {
		public void OnKeyguardStateChanged(Context context, boolean keyGuardEnabled);
	}
	
	/**
	 * Returns false for null or an already registered listener, so a listener added twice is still
	 * called only once per event.
	 */
	public boolean addKeyguardStateChangedListener(OnKeyguardStateChangedListener listener) {
		return (listener !=null && 
				mKeyguardStateChangedListenerList != null && 
				!mKeyguardStateChangedListenerList.contains(listener))? mKeyguardStateChangedListenerList.add(listener) : false;
	}

	public boolean removeKeyguardStateChangedListener(OnKeyguardStateChangedListener listener) {
		return (listener != null &&
				mKeyguardStateChangedListenerList !=null)? mKeyguardStateChangedListenerList.remove(listener) : false;
	}

	public void onKeyguardStateChangedListener(Context context, boolean keyGuardEnabled) {
		if (mKeyguardStateChangedListenerList !=null) {
			// The iterator walks a snapshot, so a listener removed during this pass is still
			// called in it, and one added during it is not.
			for (Iterator<OnKeyguardStateChangedListener> keyguardStateChangedIterator = mKeyguardStateChangedListenerList.iterator(); keyguardStateChangedIterator.hasNext();) {
				OnKeyguardStateChangedListener listener = keyguardStateChangedIterator.next();
				if (listener != null) {
					listener.OnKeyguardStateChanged(context, keyGuardEnabled);
				}
			}
		}
	}

}
