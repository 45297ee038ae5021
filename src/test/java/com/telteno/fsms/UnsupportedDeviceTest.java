/*
 * On a phone whose firmware anti-theft does not support, the main screen dims the anti-theft item,
 * and tapping it explains why instead of opening anti-theft.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedDeviceTest {
    @Test
    public void antiTheftItemExplainsFirmware() {
        // Model and release are set before the main screen is built, so the anti-theft item is
        // laid out for this firmware.
        ShadowBuild.setModel("Dream");
        ShadowBuild.setVersionRelease("1.5");
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        // An accepted licence and a valid 90-day subscription rule out the other states that
        // change the carousel, leaving only the firmware to matter.
        settings.setLicenseAcceptance(true);
        settings.setServiceState(ServiceState.Valid);
        settings.setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Phone.touch(Phone.find(main.getWindow().getDecorView(), main.getString(R.string.ANTI_THEFT)));
        // The tap starts nothing. Instead a dialog shows UPGRADE_FIRMWARE_MESSAGE filled with the
        // anti-theft name.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.UPGRADE_FIRMWARE_MESSAGE, main.getString(R.string.ANTI_THEFT)),
                Phone.dialogMessage());
    }
}
