/*
 * The owner's SMS commands to a lost phone: #LOCK#<password> puts the lock screen in charge until
 * the screen-lock pattern comes up, letting calls through; #WIPE#<password> deletes the owner's
 * data, also when a reboot broke it off. A wrong password changes nothing.
 */
package com.telteno.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.fsms.TestFsmsApplication;
import com.telteno.testing.Phone;
import com.telteno.testing.SmsStoreProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class RemoteLockWipeTest {
    /**
     * The sender of every command SMS in these tests.
     */
    private static final String OWNER = "+358401234567";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();

    /**
     * Each test starts with a valid service, a password and remote anti-theft on, which the
     * commands below need before they act.
     */
    @Before
    public void antiTheftSetUp() {
        RuntimeEngine.getApplicationSettings().setServiceState(ServiceState.Valid);
        RuntimeEngine.getApplicationSettings().setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        AntiTheft.getAntiTheftSettings().setMasterPassword("secret1");
        AntiTheft.getAntiTheftSettings().setRemoteAntitheftEnabled(true);
        Settings.System.putString(mResolver, "lock_pattern_autolock", "1");
    }

    /** Runs the service that the last SMS started, as the phone would. */
    private Intent runStartedService() {
        Intent service = shadowOf(mApp).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(RemoteAntitheftService.class, service).create().startCommand(0, 1);
        }
        return service;
    }

    /**
     * Counts every message the SMS store holds, whatever its box.
     */
    private static int smsCount(ContentResolver resolver) {
        Cursor sms = resolver.query(Uri.parse("content://sms"), null, null, null, null);
        int count = sms.getCount();
        sms.close();
        return count;
    }

    @Test
    public void lockTakesOverUntilThePatternAndLetsCallsThrough() throws Exception {
        SmsStoreProvider.receive(mApp, OWNER, "#LOCK#wrong11");
        // A wrong password starts no service at all.
        assertNull(runStartedService());

        // The command word in lower case is accepted as well.
        SmsStoreProvider.receive(mApp, OWNER, "#lock#secret1");
        assertEquals(RemoteAntitheftService.ACTION_LOCK, runStartedService().getAction());
        // The lock screen is started asynchronously, so the test waits for it. peek leaves it
        // queued for the next line to take.
        Phone.runUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null
                && LockScreenActivity.class.getName().equals(shadowOf(mApp).peekNextStartedActivity().getComponent().getClassName()));
        Intent lock = shadowOf(mApp).getNextStartedActivity();
        // While locked, the screen goes off after 5000 ms and does not stay on while charging.
        assertEquals("5000", Settings.System.getString(mResolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("0", Settings.System.getString(mResolver, "stay_on_while_plugged_in"));
        ComponentName lockScreen = new ComponentName(mApp, LockScreenActivity.class);
        // The home intent now resolves to the lock screen, so pressing Home leads back to it.
        assertEquals(lockScreen, mApp.getPackageManager().resolveActivity(AntiTheft.getHomescreenIntent(), 0)
                .activityInfo.getComponentName());

        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup();
        // The lock screen is reported as the top task, so the code that checks the foreground
        // finds it there.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = lockScreen;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // the command SMS does not stay on the phone
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, smsCount(mResolver));

        // a call comes through, and the lock returns when it ends
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call is made visible to the app, first by the call state and then by the
        // broadcast that announces it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+358409999999");
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener now registered is kept, to check after the call that no second one was
        // added.
        PhoneStateListener listening = shadowOf(telephony).getListener();
        // Takes every activity start queued by the call and discards it. The loop body is empty
        // because the dequeue is the work.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the six screens that push other apps out of the recent tasks
        }
        // The lock screen leaves the foreground during the call, and nothing brings it back while
        // the phone rings.
        screen.pause().stop();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "+358409999999");
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // one listener, not one more for each call state
        assertSame(listening, shadowOf(telephony).getListener());
        // When the call ends, the lock screen is started again and is then brought back to the
        // front.
        assertEquals(lockScreen, shadowOf(mApp).getNextStartedActivity().getComponent());
        screen.restart().start().resume();

        // the owner's pattern comes up: the lock ends and the settings come back
        shadowOf((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Phone.runUntil(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertFalse(AntiTheft.getIsLocking());
        // The screen timeout comes back as 60000 ms. The lock screen component is disabled again
        // and Home resolves to the launcher.
        assertEquals("60000", Settings.System.getString(mResolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(lockScreen));
        assertEquals(TestFsmsApplication.LAUNCHER, mApp.getPackageManager()
                .resolveActivity(AntiTheft.getHomescreenIntent(), 0).activityInfo.getComponentName());
    }

    @Test
    public void wipeDeletesTheOwnersData() throws Exception {
        // An ordinary message, a photo on external storage, a saved Wi-Fi network and a cookie are
        // set up, all of which the wipe must remove.
        SmsStoreProvider.receive(mApp, "+358405555555", "See you at six");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"home\"";
        wifi.addNetwork(home);
        CookieManager.getInstance().setCookie("http://www.example.org", "session=1");
        List<Uri> deletedCalendars = new ArrayList<Uri>();
        // The calendar provider answers every query with one calendar of id 7 and records each
        // delete URI. This shows the wipe deletes calendars one by one, by the ids it reads.
        ShadowContentResolver.registerProviderInternal("calendar", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) {
                MatrixCursor calendars = new MatrixCursor(columns);
                calendars.addRow(new Object[] { 7, "Work", "owner", 1, 1 });
                return calendars;
            }

            public int delete(Uri uri, String selection, String[] arguments) {
                deletedCalendars.add(uri);
                return 1;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
                return 0;
            }
        });

        SmsStoreProvider.receive(mApp, OWNER, "#WIPE#secret1");
        // A wipe command is answered with lock and wipe, not wipe alone.
        assertEquals(RemoteAntitheftService.ACTION_LOCK_AND_WIPE, runStartedService().getAction());
        // The test waits until the wipe is over, its pending flag is cleared and the SMS store is
        // empty, since the wipe runs asynchronously.
        Phone.runUntil(() -> !AntiTheft.getIsWiping() && !AntiTheft.getAntiTheftSettings().getPhoneWipeEnabled()
                && smsCount(mResolver) == 0);
        shadowOf((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        assertEquals(0, smsCount(mResolver));
        assertFalse(photo.exists());
        assertEquals(Environment.MEDIA_UNMOUNTED, Environment.getExternalStorageState());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertFalse(CookieManager.getInstance().hasCookies());
        // containsAll lets the wipe delete further URIs as well. Only these must be among them.
        assertTrue(shadowOf(mResolver).getDeletedUris().containsAll(Arrays.asList(
                Uri.parse("content://contacts/people"), Uri.parse("content://com.android.contacts/raw_contacts"),
                Uri.parse("content://call_log/calls"),
                Uri.parse("content://browser/bookmarks"), Uri.parse("content://telephony/carriers"),
                Uri.parse("content://mms"))));
        // Exactly one calendar delete, with the id 7 from the provider's row appended to the path.
        assertEquals(Arrays.asList(Uri.parse("content://calendar/calendars/7")), deletedCalendars);
    }

    @Test
    public void wipeBrokenOffByARebootGoesOn() {
        // The wipe flag is left set, as it would be if a reboot came in the middle of a wipe.
        AntiTheft.getAntiTheftSettings().setPhoneWipeEnabled(true);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Boot starts other services too, such as the password watch, so starts are skipped until
        // RemoteAntitheftService. If it never comes, service ends as null and the next line fails.
        do {
            service = shadowOf(mApp).getNextStartedService();
        } while (service != null && !RemoteAntitheftService.class.getName().equals(service.getComponent().getClassName()));
        // After a reboot the action is a plain wipe, without the lock.
        assertEquals(RemoteAntitheftService.ACTION_WIPE, service.getAction());
        // restarted by the system after a kill, without an intent
        Robolectric.buildService(RemoteAntitheftService.class).create().get().onStartCommand(null, 0, 1);
    }
}
