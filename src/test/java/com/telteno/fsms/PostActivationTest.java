/*
 * The screens after a successful activation: OK returns to the browser when the user came from
 * it, and the anti-theft screen offers Buy and Continue.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;
import com.telteno.core.RuntimeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActivationTest {
    @Test
    public void okReturnsToTheBrowser() {
        // The start-browser flag is set before the screen is built.
        RuntimeEngine.setStartBrowser(true);
        PostActivationActivity done = Robolectric.buildActivity(PostActivationActivity.class).setup().get();
        done.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEngine.getStartBrowser());
        // OK must start BrowserActivity, clear the flag, and finish the screen.
        assertTrue(done.isFinishing());
    }

    @Test
    public void antiTheftOffersBuyAndContinue() {
        AntiTheftPostActivationActivity done = Robolectric.buildActivity(AntiTheftPostActivationActivity.class).setup().get();
        done.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        // The OK button leads to Buy.
        assertEquals(BuyActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        // A fresh instance keeps the Cancel check apart from the Buy intent already queued on the
        // first one. Cancel must only finish and start nothing.
        done = Robolectric.buildActivity(AntiTheftPostActivationActivity.class).setup().get();
        done.findViewById(R.id.BOTTOM_CANCEL_BUTTON).performClick();
        assertTrue(done.isFinishing());
        assertEquals(null, shadowOf(done).getNextStartedActivity());
    }
}
