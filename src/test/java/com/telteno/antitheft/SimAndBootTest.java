/*
 * Anti-theft around boot and the screen lock: a SIM that is not the owner's sends one alert to the
 * alert number, at boot and at unlock; turning the lock pattern off brings a warning; and a boot
 * resets the lock screen and restarts the password watch.
 */
package com.telteno.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.fsms.AntiTheftStatusActivity;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SimAndBootTest {
    /**
     * The alert number is stored already in the 00 form that the settings screen produces.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void antiTheftSetUp() {
        RuntimeEngine.getApplicationSettings().setServiceState(ServiceState.Valid);
        RuntimeEngine.getApplicationSettings().setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        AntiTheft.getAntiTheftSettings().setMasterPassword("secret1");
        AntiTheft.getAntiTheftSettings().setSmsAlertNumber("00358401112233");
        Settings.System.putString(mApp.getContentResolver(), "lock_pattern_autolock", "1");
    }

    /**
     * Idling the main looper lets the receivers finish before the test checks what they did.
     */
    private void broadcast(String action) {
        mApp.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new subscriber id is how these tests change the SIM.
     */
    private void newSim(String imsi) {
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
    }

    @Test
    public void strangeSimSendsOneAlert() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // An unknown subscriber id at boot sends the SIM-changed text to the alert number. The id
        // is then authorised, so it does not raise another alert.
        newSim("244910000000001");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("00358401112233", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(mApp.getString(R.string.ANTI_THEFT_SIM_CHANGED_SMS_MESSAGE), sms.getLastSentTextMessageParams().getText());
        assertTrue(AntiTheft.isImsiAuthorized("244910000000001"));
        // The status screen shows the stored SIM-change date in the default short format of
        // DateFormat.getInstance.
        AntiTheftStatusActivity status = Robolectric.buildActivity(AntiTheftStatusActivity.class).setup().get();
        assertEquals(java.text.DateFormat.getInstance().format(AntiTheft.getAntiTheftSettings().getSimChangedDate()),
                ((TextView) status.findViewById(R.id.SIM_CHANGED_TEXTVIEW)).getText().toString());

        // the same SIM again sends nothing; another one at unlock sends its own alert
        sms.clearLastSentTextMessageParams();
        // Unlocking with the SIM already seen sends nothing, and a second new SIM at unlock sends
        // its own alert.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNull(sms.getLastSentTextMessageParams());
        newSim("244910000000002");
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals("00358401112233", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void patternTurnedOffBringsWarning() {
        // The watch is started before the setting changes, so its observer is already registered
        // when the change is reported.
        Intent watch = new Intent(mApp, SettingListenerService.class);
        Robolectric.buildService(SettingListenerService.class, watch).create().startCommand(0, 1);
        Settings.System.putString(mApp.getContentResolver(), "lock_pattern_autolock", "0");
        // the phone's settings store tells its observers of the change
        Uri changed = Settings.System.getUriFor("lock_pattern_autolock");
        // Each observer on the system settings URI gets the URI of this one key, so it can tell
        // which setting changed.
        for (ContentObserver observer : shadowOf(mApp.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI)) {
            observer.dispatchChange(false, changed);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the pattern off opens the warning screen.
        assertEquals(PatternSettingChangedActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootResetsLockScreenAndRestartsWatch() {
        // The lock screen is left enabled, as after a lock that a reboot cut short.
        ComponentName lockScreen = new ComponentName(mApp, LockScreenActivity.class);
        mApp.getPackageManager().setComponentEnabledSetting(lockScreen,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(lockScreen));
        boolean watching = false;
        // Every queued service start is drained, and the test only requires that the watch is
        // among them.
        for (Intent service; (service = shadowOf(mApp).getNextStartedService()) != null; ) {
            watching |= SettingListenerService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(watching);
    }
}
