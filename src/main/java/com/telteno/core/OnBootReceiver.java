package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.common.FsLog;

import java.util.Date;

/**
 * This receiver will start when ACTION_BOOT_COMPLETED is broadcasted.
 * 
 */

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RuntimeEngine.exitIfStorageLow();

        FsLog.d(LOG_TAG, "OnBootReceiver IN");

        if (RuntimeEngine.getSubscriptionManager().isActivated()) {
            // Make sure the shortcut in the launcher is correct.
            RuntimeEngine.updateHomescreenShortcut();

            // Possible lost database updates.
            ApplicationSettings settings = RuntimeEngine.getApplicationSettings();

            Date scheduledUpdateTime = settings.getScheduledUpdateTime();
            long delay = scheduledUpdateTime.getTime() - System.currentTimeMillis();

            UpdateScheduler scheduler = RuntimeEngine.getUpdateScheduler();

            if (delay > GAP_TIME) {
                scheduler.scheduleNext(delay);
            } else {
                // Scheduled update is due or near, start it now.
                scheduler.startNow();
            }
        }

        FsLog.d(LOG_TAG, "OnBootReceiver OUT");
    }

    private static final String LOG_TAG = "OnBootReceiver";
    private static final long GAP_TIME = 1 * 60 * 1000; // 1 minute(s).
}
