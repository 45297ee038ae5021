/*
 * Schedules the periodic subscription check. It registers with UpdateScheduler under id 2 and
 * computes the delay until noon SUBSCRIPTION_CHECK_CYCLE days ahead; startNow launches
 * UpdaterService with the same id.
 */
package com.telteno.core;

import android.content.Context;

import com.telteno.browser.R;

import java.util.Calendar;

/**
 * Class aims to handle the subscription check update scheduler/timer.
 */
public class SubscriptionCheckScheduler extends UpdateScheduler {

	/**
	 *  Constructor
	 */
	public SubscriptionCheckScheduler(Context context) {
		// The service type passed here must match the one startNow gives UpdaterService.
		super(context, UpdaterService.ServiceType.SUBSCRIPTION_CHECK);
	}

	/*
	 * @see com.telteno.core.UpdateScheduler#getNextUpdateTime()
	 */
	@Override
	public long getNextUpdateTime() {

		// obtain cycle days from configuration
		Calendar nextScheduledTime = Calendar.getInstance();

		int updateCycleDays = mContext.getResources().getInteger(R.integer.SUBSCRIPTION_CHECK_CYCLE);
		nextScheduledTime.add(Calendar.DAY_OF_MONTH, updateCycleDays);
		nextScheduledTime.set(Calendar.HOUR_OF_DAY, 12);
		nextScheduledTime.set(Calendar.MINUTE, 0);
		nextScheduledTime.set(Calendar.SECOND, 0);
		nextScheduledTime.set(Calendar.MILLISECOND, 0);

		// Example: with a cycle of 1 and a current time of 09:00, the target is 12:00 tomorrow and
		// the result is 27 hours in milliseconds; a cycle of 0 after noon gives a negative delay.
		long timeSpanToFireEvent = nextScheduledTime.getTime().getTime() - System.currentTimeMillis();			
		return timeSpanToFireEvent;
	}

	@Override
	public void startNow() {
		UpdaterService.startService(mContext, UpdaterService.ServiceType.SUBSCRIPTION_CHECK);		
	}
}
