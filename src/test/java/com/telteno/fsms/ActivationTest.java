/*
 * Product activation as the user does it, against the stand-in licence server, which refuses
 * every code: with a subscription code, as a trial, and with a licence file; and the error shown
 * when the server path is wrong.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import com.telteno.browser.R;
import com.telteno.core.RuntimeEngine;
import com.telteno.testing.Phone;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fills in and submits ProductActivationActivity, or lets it pick up a licence file from external
 * storage. It then runs the resulting UpdaterActivity intent with Phone.runUpdater and compares
 * the message shown. The server refuses every code, so each case ends unactivated. The
 * licence-file case also checks that the refusal deletes the file and clears its stored address.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * Intent extra under which the screen passes the code on to the updater.
     */
    private static final String SUBSCRIPTION_NUMBER = "com.telteno.core.UpdaterParameterSubscriptionNumber";

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The intent for UpdaterActivity that the activation screen makes after its own checks, for a
     * trial (no code) or a subscription code.
     */
    private static Intent activate(String code) {
        // Spinner position 0 selects a trial and 1 a subscription code.
        ProductActivationActivity screen = Robolectric.buildActivity(ProductActivationActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.PRODUCT_ACTIVATION_SUBSCRIPTION_TYPE_SPINNER)).setSelection(code == null ? 0 : 1);
        // code needs at least eight characters and is split 4, 4 and the rest over the three
        // fields; for example, abcd1234EFGH gives abcd, 1234 and EFGH.
        if (code != null) {
            ((EditText) screen.findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_1)).setText(code.substring(0, 4));
            ((EditText) screen.findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_2)).setText(code.substring(4, 8));
            ((EditText) screen.findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_3)).setText(code.substring(8));
        }
        // Clicking OK runs the screen's own checks and starts the updater screen, which is read
        // back as the next started activity.
        screen.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static File licenceFile(String url) throws Exception {
        // Written to external storage, where the activation screen finds it once it is created.
        File file = new File(Environment.getExternalStorageDirectory(), "licence.xml");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><fsimport><fsmav><key>74AE-39BM-fssp</key><url>"
                    + url + "</url></fsmav></fsimport>");
        }
        return file;
    }

    @Test
    public void subscriptionCodeIsRefused() throws Exception {
        Intent updater = activate("abcd1234EFGH");
        // The typed code is passed on uppercased.
        assertEquals("ABCD1234EFGH", updater.getStringExtra(SUBSCRIPTION_NUMBER));
        assertEquals(text(R.string.PRODUCT_ACTIVATION_FAILED), Phone.runUpdater(updater));
        assertFalse(RuntimeEngine.getSubscriptionManager().isActivated());
    }

    @Test
    public void trialIsRefused() throws Exception {
        Intent updater = activate(null);
        // A trial sends the trial activation code from resources in place of a typed code.
        assertEquals(text(R.string.MSP_TRIAL_ACTIVATION_CODE), updater.getStringExtra(SUBSCRIPTION_NUMBER));
        assertEquals(text(R.string.PRODUCT_ACTIVATION_FAILED), Phone.runUpdater(updater));
        assertFalse(RuntimeEngine.getSubscriptionManager().isActivated());
    }

    @Test
    public void licenceFileIsTakenUpThenRefused() throws Exception {
        File licence = licenceFile("https://update.vendor.example:443/avs-web/AVS");
        ProductActivationActivity screen = Robolectric.buildActivity(ProductActivationActivity.class).setup().get();
        // No input is given; creating the screen while the file exists is enough for it to start
        // the updater by itself.
        Intent updater = shadowOf(screen).getNextStartedActivity();
        // The file's key is passed on uppercased, with its hyphens removed.
        assertEquals("74AE39BMFSSP", updater.getStringExtra(SUBSCRIPTION_NUMBER));
        assertEquals("https://update.vendor.example:443/avs-web/AVS",
                RuntimeEngine.getApplicationSettings().getActivationFileUpdateServerAddress());
        assertEquals(text(R.string.PRODUCT_ACTIVATION_FAILED), Phone.runUpdater(updater));
        // a refused code ends the licence file and its address
        assertFalse(licence.exists());
        assertEquals("", RuntimeEngine.getApplicationSettings().getActivationFileUpdateServerAddress());
    }

    @Test
    public void wrongServerPathShowsConnectionError() throws Exception {
        licenceFile("https://update.vendor.example:443/hello-world/abcd");
        ProductActivationActivity screen = Robolectric.buildActivity(ProductActivationActivity.class).setup().get();
        // With a different path in the file's URL, the updater reports the connection error
        // instead of the activation failure.
        assertEquals(text(R.string.CONNECTION_ERROR), Phone.runUpdater(shadowOf(screen).getNextStartedActivity()));
    }
}
