/*
 * The notices that a background update raises: the subscription expiring or expired, and a
 * downloaded software update waiting for installation; tapping one opens what it is about.
 */
package com.telteno.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telteno.browser.R;
import com.telteno.fsms.MainActivity;
import com.telteno.testing.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Runs an automatic update through UpdaterService with a chosen subscription state and expiry,
 * then inspects the notices left in the NotificationManager shadow. updateWith is the shared step:
 * it writes the settings, starts the service, waits for the updater and destroys the service. Any
 * extra settings must therefore be written before calling it. Each notice is fetched by the id it
 * is posted under.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** A scheduled update run against the stand-in server; returns the notices it left. */
    private ShadowNotificationManager updateWith(ServiceState state, long daysLeft) throws Exception {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setSubscriptionNumber("ABCD1234EFGH");
        settings.setServiceState(state);
        // daysLeft may be negative to put the expiry in the past; for example, -2 gives now minus
        // 172,800,000 ms.
        settings.setExpiryDate(new Date(System.currentTimeMillis() + daysLeft * 86400000L));
        Intent start = new Intent(mApp, UpdaterService.class).putExtra("SERVICE_TYPE", UpdaterService.ServiceType.AUTOMATIC_UPDATE);
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class, start).create().startCommand(0, 1);
        Phone.runUntil(() -> !RuntimeEngine.getUpdater().isRunning());
        service.destroy();
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the body text from the notice's extras; a notice without text would throw
     * NullPointerException here.
     */
    private static String text(Notification notice) {
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void subscriptionNoticesOpenTheMainScreen() throws Exception {
        Notification expiring = updateWith(ServiceState.Valid, 5).getNotification(1);
        // The expected text is the resource formatted with 5L, matching the five days left passed
        // in above.
        assertEquals(mApp.getString(R.string.SERVICE_IS_GOING_TO_EXPIRE, 5L), text(expiring));
        Intent opens = shadowOf(expiring.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // The second run reuses the same settings, replacing only the state and the expiry; the
        // expired notice is read under id 0 rather than 1.
        Notification expired = updateWith(ServiceState.Expired, -2).getNotification(0);
        assertEquals(mApp.getString(R.string.SERVICE_EXPIRED), text(expired));
    }

    @Test
    public void waitingPackageNoticeOpensTheInstaller() throws Exception {
        File update = new File(mApp.getFilesDir(), "update.apk");
        // Creating an empty file is enough to give the stored package path an existing file.
        new FileOutputStream(update).close();
        RuntimeEngine.getApplicationSettings().setSoftwareUpdatePackagePath(update.getPath());
        RuntimeEngine.getApplicationSettings().setSoftwareUpdateFileVersion("2.0.0");

        Notification waiting = updateWith(ServiceState.Valid, 90).getNotification(3);
        assertEquals(mApp.getString(R.string.NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION, "2.0.0"), text(waiting));
        Intent opens = shadowOf(waiting.contentIntent).getSavedIntent();
        // Tapping the notice hands the package to the system package installer, with the file's
        // path as the intent data.
        assertEquals("com.android.packageinstaller", opens.getComponent().getPackageName());
        assertEquals(update.getPath(), opens.getData().getPath());
    }
}
