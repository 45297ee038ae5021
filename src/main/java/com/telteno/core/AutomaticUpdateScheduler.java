/*
 * Schedules the automatic update: the next run falls at local noon a configured number of days
 * ahead, and startNow runs it immediately.
 */
package com.telteno.core;

import android.content.Context;

import com.telteno.browser.R;

import java.util.Calendar;

public class AutomaticUpdateScheduler extends UpdateScheduler {
    public AutomaticUpdateScheduler(Context c) {
        super(c, UpdaterService.ServiceType.AUTOMATIC_UPDATE);
    }
    @Override
    public long getNextUpdateTime() {
        Calendar cal = Calendar.getInstance();
        int cycleDays = mContext.getResources()
                .getInteger(R.integer.AUTOMATIC_UPDATE_CYCLE);
        cal.add(Calendar.DAY_OF_MONTH, cycleDays);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // A delay in milliseconds, e.g. a cycle of 1 at 09:00 gives tomorrow 12:00, 27 hours or
        // 97,200,000 ms; with a cycle of 0 after noon it is negative.
        long timeSpanToFireEvent =
                cal.getTime().getTime() - System.currentTimeMillis();
        return timeSpanToFireEvent;
    }
    @Override
    public void startNow() {
        UpdaterService.startService(mContext, UpdaterService.ServiceType.AUTOMATIC_UPDATE);
    }
}
