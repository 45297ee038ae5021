/*
 * Background updates of an activated phone: the update alarm starts UpdaterService, which asks the
 * stand-in server, takes its refusal and schedules the next update; a network change starts a
 * pending update; and a boot reschedules the update that was due.
 */
package com.telteno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telteno.testing.Phone;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Checks the scheduled-update paths of UpdaterService on a phone set up as activated. An alarm or
 * a sticky restart runs the updater to completion, a connectivity broadcast with a pending update
 * starts the service for a subscription check, and a boot broadcast re-arms the alarm. The tests
 * read service intents and alarms back from Robolectric shadows, so the app's own scheduling and
 * receivers are exercised.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    /**
     * One day in milliseconds; being long, it makes 90 * DAY a long product that cannot overflow
     * int.
     */
    private static final long DAY = 86400000L;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ApplicationSettings mSettings;

    /**
     * Runs before each test, so every case starts with a subscription number, Valid state and an
     * expiry 90 days ahead, i.e. now plus 7,776,000,000 ms.
     */
    @Before
    public void activated() {
        mSettings = RuntimeEngine.getApplicationSettings();
        mSettings.setSubscriptionNumber("ABCD1234EFGH");
        mSettings.setServiceState(ServiceState.Valid);
        mSettings.setExpiryDate(new Date(System.currentTimeMillis() + 90 * DAY));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmRunsUpdateAgainstServer() throws Exception {
        RuntimeEngine.getUpdateScheduler().scheduleNext();
        // scheduleNext sets an alarm whose PendingIntent holds the UpdaterService intent, and the
        // service is started with that saved intent just as the alarm would start it.
        Intent service = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<UpdaterService> updaterService =
                Robolectric.buildService(UpdaterService.class, service).create().startCommand(0, 1);
        // The update finishes asynchronously, so the test polls until the updater no longer
        // reports running before it reads the results.
        Phone.runUntil(() -> !RuntimeEngine.getUpdater().isRunning());

        UpdaterThread.UpdaterResults results =
                (UpdaterThread.UpdaterResults) RuntimeEngine.getUpdater().getUpdaterState().getPhaseData();
        // A refused update leaves the service state Valid and still schedules the next update in
        // the future, and the service stops itself once done.
        assertEquals(-3, results.getResultCode());
        assertTrue(shadowOf(updaterService.get()).isStoppedBySelf());
        assertEquals(ServiceState.Valid, mSettings.getServiceState());
        assertTrue(mSettings.getScheduledUpdateTime().getTime() > System.currentTimeMillis());
        updaterService.destroy();
    }

    @Test
    public void stickyRestartRunsUpdate() throws Exception {
        ServiceController<UpdaterService> updaterService = Robolectric.buildService(UpdaterService.class).create();
        // the system restarts a killed sticky service without an intent
        updaterService.get().onStartCommand(null, 0, 1);
        Phone.runUntil(() -> !RuntimeEngine.getUpdater().isRunning());
        assertTrue(shadowOf(updaterService.get()).isStoppedBySelf());
        // destroyed after the engine has gone
        RuntimeEngine.uninitialize();
        updaterService.destroy();
        // Initialising again restores the engine for the tests that follow.
        RuntimeEngine.initialize(mApp);
    }

    @Test
    public void networkChangeStartsPendingUpdate() {
        mSettings.setUpdatePending(true);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it must be idled before the started
        // service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), service.getComponent().getClassName());
        assertEquals(UpdaterService.ServiceType.SUBSCRIPTION_CHECK, service.getIntExtra("SERVICE_TYPE", 0));
    }

    @Test
    public void bootReschedulesDueUpdate() {
        long due = System.currentTimeMillis() + DAY / 2;
        mSettings.setScheduledUpdateTime(due);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        long at = alarms().getNextScheduledAlarm().triggerAtTime;
        // The new alarm must fall within one minute of the stored due time, which here is half a
        // day ahead.
        assertTrue(Math.abs(at - due) < 60000);
    }
}
