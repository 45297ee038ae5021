/*
 * "Check for updates" from the main screen of a phone whose stored subscription is valid: the
 * stand-in server refuses the update, the refusal is shown, and the stored state stays.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.testing.Phone;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckForUpdatesTest {
    @Test
    public void refusedUpdateIsShownAndStateStays() throws Exception {
        // Each value is stored before the activity is built, so that setup() already sees an
        // accepted licence and a valid subscription.
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setLicenseAcceptance(true);
        settings.setSubscriptionNumber("ABCD1234EFGH");
        settings.setServiceState(ServiceState.Valid);
        // The expiry is 90 days ahead: 90 * 86400000L is 7 776 000 000 ms. The L suffix keeps the
        // product a long, because as an int it would overflow past Integer.MAX_VALUE.
        settings.setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Phone.touch(Phone.find(main.getWindow().getDecorView(), main.getString(R.string.CAROUSEL_CHECK_FOR_UPDATES_LABEL)));
        // getNextStartedActivity pops the intent that the tap started. The extras on it are what
        // the updater receives.
        Intent updater = shadowOf(main).getNextStartedActivity();
        assertEquals("ABCD1234EFGH", updater.getStringExtra("com.telteno.core.UpdaterParameterSubscriptionNumber"));
        // The flag is read with a default of true, so a missing extra fails here just as a true
        // value would.
        assertFalse(updater.getBooleanExtra("com.telteno.core.UpdaterParameterIsActivation", true));
        // runUpdater agrees to connect, waits until the shared updater stops running, and returns
        // the last dialog's message, which must be the failure text.
        assertEquals(main.getString(R.string.UPDATE_PROCESS_FAILED), Phone.runUpdater(updater));
        // The refusal must leave the stored state at Valid.
        assertEquals(ServiceState.Valid, settings.getServiceState());
    }
}
