/*
 * The anti-theft settings screen: setting and changing the password under the password rules,
 * the SIM-change alert number, and turning remote anti-theft on behind the password.
 */
package com.telteno.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.testing.Phone;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftSettingsTest {
    private AntitheftPreferencesActivity mScreen;

    /**
     * Each test gets an anti-theft store with nothing set. The service state and an expiry 90 days
     * ahead come first; 90 * 86400000L is 7,776,000,000 ms, and the L keeps that product in long,
     * since it is beyond the int range. The database is deleted between uninitialize and
     * initialize, so the new engine opens it afresh. Only the anti-theft database is deleted.
     */
    @Before
    public void antiTheftScreen() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setServiceState(ServiceState.Valid);
        settings.setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        // anti-theft starts unset: no password, no alert number
        RuntimeEngine.uninitialize();
        RuntimeEnvironment.getApplication().deleteDatabase("AntiTheftSettings.db");
        RuntimeEngine.initialize(RuntimeEnvironment.getApplication());
        // setup() takes the screen through create, start and resume, so its preference list and
        // rows exist before a test taps them.
        mScreen = Robolectric.buildActivity(AntitheftPreferencesActivity.class).setup().get();
    }

    /** Taps the row of the preference with the key, as the user does. */
    private AlertDialog open(int key) {
        Preference preference = mScreen.findPreference(mScreen.getString(key));
        ListView rows = mScreen.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preference) {
                mScreen.getPreferenceScreen().onItemClick(rows, null, i, i);
            }
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /**
     * Opens the password dialog by the class of its preference rather than by key, fills the
     * fields and confirms. It returns the message shown afterwards, which is how the tests tell an
     * error from success. Old is null the first time, when no password exists yet, and its field
     * is then left untouched.
     */
    private String setPassword(String old, String password, String confirm) {
        ListView rows = mScreen.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof ChangePasswordDialogPreference) {
                mScreen.getPreferenceScreen().onItemClick(rows, null, i, i);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (old != null) {
            type(dialog, R.id.OLD_PASSWORD_EDITTEXT, old);
        }
        type(dialog, R.id.NEW_PASSWORD_EDITTEXT, password);
        type(dialog, R.id.CONFIRM_PASSWORD_EDITTEXT, confirm);
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        return Phone.dialogMessage();
    }

    @Test
    public void passwordIsSetAndChangedUnderTheRules() {
        // The three attempts go from rejected to accepted. "abc" fails on length and leaves no
        // password stored. "12345" is long enough but fails as too simple. "secret1" is taken.
        assertEquals(mScreen.getString(R.string.PASSWORD_LENGTH_ERR), setPassword(null, "abc", "abc"));
        assertNull(AntiTheft.getAntiTheftSettings().getMasterPassword());
        assertEquals(mScreen.getString(R.string.PASSWORD_TOO_SIMPLE_ERR), setPassword(null, "12345", "12345"));
        assertEquals(mScreen.getString(R.string.PASSWORD_CHANGED), setPassword(null, "secret1", "secret1"));
        // The stored value is checked through checkPassword and not compared with the plain text.
        assertTrue(PasswordManager.checkPassword(AntiTheft.getAntiTheftSettings().getMasterPassword(), "secret1"));
        // the password watch starts with it
        assertEquals(SettingListenerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Once a password exists, the old one is required. A wrong old password is refused even
        // with a valid, matching new one, and the right one lets the same change through.
        assertEquals(mScreen.getString(R.string.PASSWORD_INVALID), setPassword("secret9", "newpass1", "newpass1"));
        assertEquals(mScreen.getString(R.string.PASSWORD_CHANGED), setPassword("secret1", "newpass1", "newpass1"));
        assertTrue(PasswordManager.checkPassword(AntiTheft.getAntiTheftSettings().getMasterPassword(), "newpass1"));
    }

    @Test
    public void alertNumberIsCheckedAndStored() {
        // A number with a space and no country code, "040 123", is refused with the invalid-number
        // message.
        AlertDialog dialog = open(R.string.ALERT_NUMBER_PREFERENCE_KEY);
        type(dialog, R.id.PRESET_PHONE_NUMBER_EDITTEXT, "040 123");
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mScreen.getString(R.string.ALERT_NUMBER_INVALID_ERR), Phone.dialogMessage());

        dialog = open(R.string.ALERT_NUMBER_PREFERENCE_KEY);
        type(dialog, R.id.PRESET_PHONE_NUMBER_EDITTEXT, "+358401112233");
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        // The accepted number is kept with the leading + turned into 00, so "+358401112233"
        // becomes "00358401112233". The preference summary shows the same stored form.
        assertEquals("00358401112233", AntiTheft.getAntiTheftSettings().getSmsAlertNumber());
        assertEquals("00358401112233",
                mScreen.findPreference(mScreen.getString(R.string.ALERT_NUMBER_PREFERENCE_KEY)).getSummary());
    }

    @Test
    public void remoteAntiTheftIsTurnedOnBehindThePassword() {
        // Remote anti-theft is set off with a known password, so turning it on has to go through
        // the password prompt.
        AntiTheft.getAntiTheftSettings().setMasterPassword("secret1");
        AntiTheft.getAntiTheftSettings().setRemoteAntitheftEnabled(false);
        Settings.System.putString(mScreen.getContentResolver(), "lock_pattern_autolock", "1");
        Preference remote = mScreen.findPreference(mScreen.getString(R.string.REMOTE_ANTITHEFT_PREFERENCE_KEY));

        // The change listener is called directly with true, as a tick of the check box would. The
        // prompt it opens is then taken as the latest dialog.
        remote.getOnPreferenceChangeListener().onPreferenceChange(remote, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog, R.id.PASSWORD_EDITTEXT, "wrong11");
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mScreen.getString(R.string.PASSWORD_INVALID), Phone.dialogMessage());
        // A wrong password leaves the feature off. The second try, with the right password, is the
        // one that turns it on.
        assertFalse(AntiTheft.isRemoteAntiTheftEnabled());

        remote.getOnPreferenceChangeListener().onPreferenceChange(remote, true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog, R.id.PASSWORD_EDITTEXT, "secret1");
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AntiTheft.isRemoteAntiTheftEnabled());
    }
}
