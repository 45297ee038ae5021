/*
 * A first start: the licence comes first, accepting it leads to product activation, and the
 * activation screen checks the code typed before it asks the server.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.telteno.browser.R;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Test
    public void licenceThenActivation() {
        // An unaccepted licence with an Undefined state makes the main screen start
        // LicensingActivity during setup.
        RuntimeEngine.getApplicationSettings().setLicenseAcceptance(false);
        RuntimeEngine.getApplicationSettings().setServiceState(ServiceState.Undefined);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent licence = shadowOf(main).getNextStartedActivity();
        assertEquals(LicensingActivity.class.getName(), licence.getComponent().getClassName());

        // The captured intent is passed to buildActivity, so LicensingActivity starts with exactly
        // what MainActivity sent.
        LicensingActivity licensing = Robolectric.buildActivity(LicensingActivity.class, licence).setup().get();
        // OK stores the acceptance and starts product activation for a result, which is why the
        // next check reads getNextStartedActivityForResult and not getNextStartedActivity.
        licensing.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        assertTrue(RuntimeEngine.getApplicationSettings().getLicenseAcceptance());
        assertEquals(ProductActivationActivity.class.getName(),
                shadowOf(licensing).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void activationChecksTheCode() {
        // The activation screen is built on its own, without the licence flow, since only its
        // check of the typed code is tested.
        ProductActivationActivity screen = Robolectric.buildActivity(ProductActivationActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.PRODUCT_ACTIVATION_SUBSCRIPTION_TYPE_SPINNER)).setSelection(1);
        ((EditText) screen.findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_1)).setText("1234");
        ((EditText) screen.findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_2)).setText("5678");
        ((EditText) screen.findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_3)).setText("0098");
        // With subscription type 1 and the fields 1234, 5678 and 0098, OK must reject the code on
        // the screen itself. Nothing may be started, and the dialog must show the not-valid
        // message.
        screen.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.SUBSCRIPTION_NUMBER_NOT_VALID), Phone.dialogMessage());
    }

    @Test
    public void activationSaysWhenAnUpdateIsOngoing() {
        // The shared updater is started with a handler whose thread has already quit. Its result
        // never arrives, so it is still running when the screen is built.
        Phone.updateInProgress();
        ProductActivationActivity screen = Robolectric.buildActivity(ProductActivationActivity.class).setup().get();
        assertEquals(screen.getString(R.string.UPDATE_IS_ONGOING), ShadowToast.getTextOfLatestToast());
        // The toast's duration must equal the TOAST_DURATION integer resource, not a value written
        // in the screen.
        assertEquals(screen.getResources().getInteger(R.integer.TOAST_DURATION), ShadowToast.getLatestToast().getDuration());
    }
}
