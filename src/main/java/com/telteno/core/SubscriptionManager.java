/*
 * Derives the subscription state from the ApplicationSettings held by RuntimeEngine and tells
 * registered listeners when it changes. getSubscriptionStatus replaces the stored state with
 * Expired once the expiry date has passed. getExpirationInfo turns that into a finer status using
 * the warning thresholds. checkSubscriptionStatus compares both results with the last values it
 * saw and notifies listeners only when one differs. RuntimeEngine must be initialized before any
 * query, because its getApplicationSettings returns null otherwise.
 */
package com.telteno.core;

import android.content.Context;

import com.telteno.common.BuildConfiguration;
import com.telteno.common.DateUtils;
import com.telteno.common.FsLog;
import com.telteno.common.TimeSpan;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is responsible for monitoring the application subscription status. 
 * 
 * Provides mechanism to check current status as well as notifying registered listeners of status changes.
 * Notification occurs in checkSubscriptionStatus() method.
 * Provide expiration status (reason) for power user:
 * 	Valid
 * 	ExpiresSoon 
 * 	ExpiresVerySoon  
 * 	Expired 
 * 	NotActivated
 */
public class SubscriptionManager {

	static private final String LOGTAG = "Subscription Manager";

	public interface OnSubscriptionStatusListener {
		void onSubscriptionStatusChanged(Context context, ServiceState subscriptionStatus, ExpirationInfo expirationInfo);
	}

	private Context mContext;
	/**
	 * Starts as Undefined, so the first check notifies listeners only if the computed state
	 * differs from Undefined.
	 */
	private ServiceState mSubscriptionStatus = ServiceState.Undefined;
	private ExpirationInfo mExpirationStatus = new ExpirationInfo();
	private boolean mIsComboServiceBuild = false;

	private LinkedList<OnSubscriptionStatusListener> mSubscriptionStatusChangedListenerList;

	/**
	 * The combo-build flag is read once here and used later by isAntiTheftOnlySubscription.
	 */
	public SubscriptionManager(Context context) {
		FsLog.i(LOGTAG, "Initializing...");

		mContext = context;
		mIsComboServiceBuild = BuildConfiguration.isComboServiceBuild(context);
		mSubscriptionStatusChangedListenerList = new LinkedList<OnSubscriptionStatusListener>();

		FsLog.i(LOGTAG,"...initialization completed");
	}

	/**
	 * Returns true if the service state is not Undefined, otherwise false.
	 */
	public boolean isActivated() {
		
		// get the application setting instance.
		ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();

		// get the service state.
		ServiceState state = applicationSettings.getServiceState();

		return (state != ServiceState.Undefined);
	}
	
	/**
	 * Returns current subscription status.
	 */
	public ServiceState getSubscriptionStatus() {
		
		// get the application setting instance.
		ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();

		// get the service state
		ServiceState state = applicationSettings.getServiceState();

		// get expiry date
		Date expiryDate = applicationSettings.getExpiryDate();

		// get current time
		long now = System.currentTimeMillis();

		// The expiry date is consulted only for a defined state: a stored Trial whose expiry has
		// already passed is reported as Expired, while Undefined stays Undefined whatever the
		// date.
		if (state != ServiceState.Undefined && now > expiryDate.getTime()) {
			return ServiceState.Expired;
		} else {
			return state;
		}
	}

	/**
	 * Returns extended information about subscription expiration.
	 */
	public ExpirationInfo getExpirationInfo() {
		ServiceState subscriptionStatus = getSubscriptionStatus();
		ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
		ExpirationInfo expirationInfo = new ExpirationInfo(ExpirationInfo.Status.Undefined, applicationSettings.getExpiryDate());
		Date now = new Date();
		
		if (subscriptionStatus == ServiceState.Undefined) {
			expirationInfo.setStatus(ExpirationInfo.Status.NotActivated);
		}
		else if (subscriptionStatus == ServiceState.Subscribed) {
			expirationInfo.setStatus(ExpirationInfo.Status.Valid);
		}
		else if (now.after(expirationInfo.getDate()) || subscriptionStatus == ServiceState.Expired) {
			expirationInfo.setStatus(ExpirationInfo.Status.Expired);
		}
		else {
			// subscription timeout can't be negative
			TimeSpan timeSpan = DateUtils.subtract(expirationInfo.getDate(), now);
			// remaining time in days (86400000 ms per day)
			if(timeSpan.get(86400000) <= applicationSettings.getSubscriptionCriticalWarningThreshold()) {
				expirationInfo.setStatus(ExpirationInfo.Status.ExpiresVerySoon);
			}
			else if(timeSpan.get(86400000) <= applicationSettings.getSubscriptionWarningThreshold()) {
				expirationInfo.setStatus(ExpirationInfo.Status.ExpiresSoon);
			}
		}

		return expirationInfo;
	}

	/**
	 * Checks the subscription status. 
	 * 
	 * Notifies status change.
	 */
	public void checkSubscriptionStatus() {

		ServiceState currentSubscriptionStatus = getSubscriptionStatus();
		ExpirationInfo currentExpirationInfo = getExpirationInfo();
		boolean changed = false;

		if(currentSubscriptionStatus != mSubscriptionStatus) {
			mSubscriptionStatus = currentSubscriptionStatus;
			changed = true;
		}

		// Only the expiration status is compared, so a new expiry date with an unchanged status is
		// neither stored nor reported.
		if(currentExpirationInfo.getStatus() != mExpirationStatus.getStatus()) {
			mExpirationStatus.setStatus(currentExpirationInfo.getStatus());
			mExpirationStatus.setDate(currentExpirationInfo.getDate());
			changed = true;
		}

		if(changed) {
			// Listeners receive the manager's own mExpirationStatus object, which later checks
			// update in place.
			doOnSubscriptionStatusChanged(mContext, mSubscriptionStatus, mExpirationStatus);
		}
	}

	/**
	 * Check whether current subscription is Anti-Theft-Only Subscription or Combo Service Expired Subscription
	 * 
	 * @return true: Anti-Theft-Only subscription; otherwise: false.
	 */
	public boolean isAntiTheftOnlySubscription() {

		// True only for combo builds whose subscription has expired.
		return (mIsComboServiceBuild && ( getSubscriptionStatus() == ServiceState.Expired ) );
	}

	/**
	 * Registers a listener unless it is null or already registered.
	 */
	public boolean addSubscriptionStatusChangedListener(OnSubscriptionStatusListener listener) {
		// contains uses equals, so a listener equal to one already registered is rejected and
		// false is returned.
		if(listener != null && (mSubscriptionStatusChangedListenerList !=null) && !mSubscriptionStatusChangedListenerList.contains(listener)) {
			return mSubscriptionStatusChangedListenerList.add(listener);
		}
		return false;
	}

	public boolean removeSubscriptionStatusChangedListener(OnSubscriptionStatusListener listener) {
		if(listener != null && mSubscriptionStatusChangedListenerList != null) {
			return mSubscriptionStatusChangedListenerList.remove(listener);
		}
		return false;
	}

	/**
	 * Listeners are called in registration order on the caller's thread; a listener that adds or
	 * removes a listener during the callback makes the list iterator throw
	 * ConcurrentModificationException.
	 */
	private void doOnSubscriptionStatusChanged(Context context, ServiceState subscriptionStatus, ExpirationInfo expirationInfo) {
		if(mSubscriptionStatusChangedListenerList != null) {
			Iterator<OnSubscriptionStatusListener> iterator = mSubscriptionStatusChangedListenerList.iterator();
			while(iterator.hasNext()) {
				OnSubscriptionStatusListener listener = iterator.next();
				if(listener != null) {
					listener.onSubscriptionStatusChanged(context, subscriptionStatus, expirationInfo);
				}
			}
		}
	}
}
