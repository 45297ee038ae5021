/*
 * Activation from an activation SMS: the phone receives it, the dispatcher hands it to
 * ActivationSmsHandler, and the activation screen activates with its code and server address,
 * which the stand-in licence server refuses.
 */
package com.telteno.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telteno.browser.R;
import com.telteno.common.Base64LikeCoder;
import com.telteno.fsms.ProductActivationActivity;
import com.telteno.testing.Phone;
import com.telteno.testing.SmsStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives activation end to end from an incoming SMS. Receiving the message stores its key and
 * server address in ApplicationSettings. The activation screen then starts the updater with that
 * key, and the server's refusal clears the stored address again. The same settings object from
 * RuntimeEngine is read both before and after the updater runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationSmsTest {
    @Test
    public void activationSmsIsTakenUpThenRefused() throws Exception {
        String key = "ABCDEFGHIJKLMNOPQRSTUVWXYZ12";
        String url = "https://update.vendor.example:443/avs-web/AVS";
        // The body is the prefix, then Base64LikeCoder's encoding of the Key= and URL= pairs, then
        // a closing semicolon; the two asserts below hold only if the handler decodes both fields
        // back unchanged.
        SmsStoreProvider.receive(RuntimeEnvironment.getApplication(), "0060123231111",
                "Anti-Virus activation:" + Base64LikeCoder.encode("Key=" + key + ";URL=" + url) + ";");
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        assertEquals(key, settings.getLongSubscriptionNumber());
        assertEquals(url, settings.getActivationSmsServerAddress());

        ProductActivationActivity screen = Robolectric.buildActivity(ProductActivationActivity.class).setup().get();
        Intent updater = shadowOf(screen).getNextStartedActivity();
        assertEquals(key, updater.getStringExtra("com.telteno.core.UpdaterParameterSubscriptionNumberLong"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.PRODUCT_ACTIVATION_FAILED),
                Phone.runUpdater(updater));
        // After the refused activation the SMS server address is reset to an empty string, not to
        // null.
        assertEquals("", settings.getActivationSmsServerAddress());
    }
}
