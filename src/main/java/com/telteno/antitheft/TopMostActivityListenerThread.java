/*
 * While AntiTheft reports locking, polls the activity manager for the top task and hands its top
 * activity to the shared listener about every 50 ms.
 */
package com.telteno.antitheft;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TopMostActivityListenerThread extends BaseThread {
	public TopMostActivityListenerThread(Context context) {
		super(context);
	}

	@Override
	public void run() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		while (AntiTheft.getIsLocking()) {
			List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager
					.getRunningTasks(1);

			// With an empty list there is no sleep, so the loop spins without pause until a task
			// appears or locking ends.
			if (runningTaskInfoList.size() > 0) {
				try {
					ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList
							.get(0);
					AntiTheft
							.getTopMostActivityListener()
							.onTopMostActivityChangedListener(mContext,
									runningTaskInfo.topActivity);
					Thread.sleep(THREAD_SLEEP_TIME); // sleep in milliseconds
				} catch (InterruptedException ie) {
					// An interrupt is only printed; the loop carries on.
					ie.printStackTrace();
				}
			}
		}
	}
}
