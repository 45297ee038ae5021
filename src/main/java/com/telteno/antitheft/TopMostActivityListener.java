/*
 * Keeps an ordered list of callbacks and passes each reported top-activity change to all of them.
 * The polling thread calls onTopMostActivityChangedListener with the current top component, and
 * callers manage the list through the add and remove methods, from any thread and from inside a
 * callback: the polling thread walks a snapshot of the list.
 */
package com.telteno.antitheft;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopMostActivityListener {

	private List<OnTopMostActivityChangedListener> mTopMostActivityChangedListenerList = new CopyOnWriteArrayList<OnTopMostActivityChangedListener>();

	public interface OnTopMostActivityChangedListener {
		public void onTopMostActivityChanged(Context context,
				ComponentName componentName);
	};

	/**
	 * Returns false for null or an already registered listener (checked with equals through
	 * contains), so each listener is held at most once.
	 */
	public boolean addTopMostActivityChangedListener(
			OnTopMostActivityChangedListener onTopMostActivityChangedListener) {
		return (onTopMostActivityChangedListener != null
				&& mTopMostActivityChangedListenerList != null
				&& !mTopMostActivityChangedListenerList.contains(onTopMostActivityChangedListener) ?
				mTopMostActivityChangedListenerList
				.add(onTopMostActivityChangedListener) : false);
	}

	/**
	 * Returns true only if the listener was present; null gives false.
	 */
	public boolean removeTopMostActivityChangedListener(
			OnTopMostActivityChangedListener onTopMostActivityChangedListener) {
		return (onTopMostActivityChangedListener != null
				&& mTopMostActivityChangedListenerList != null ?
				mTopMostActivityChangedListenerList
				.remove(onTopMostActivityChangedListener) : false);
	}

	/**
	 * Calls listeners in registration order on the caller's thread; null entries are skipped,
	 * though add never stores one.
	 */
	public void onTopMostActivityChangedListener(Context context,
			ComponentName name) {
		if (mTopMostActivityChangedListenerList != null) {
			for (OnTopMostActivityChangedListener onTopMostActivityChangedListener : mTopMostActivityChangedListenerList) {
				if (onTopMostActivityChangedListener != null) {
					onTopMostActivityChangedListener.onTopMostActivityChanged(
							context, name);
				}
			}
		}
	}
}
