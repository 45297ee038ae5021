/*
 * The browser's home-screen shortcut: made at boot once the product is activated, and made again
 * under the new language's label when the locale changes.
 */
package com.telteno.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sends system broadcasts to the app and checks the launcher shortcut intents it broadcasts in
 * reply. At boot it sends an install for the browser screen. On a locale change it sends an
 * uninstall under the previously stored label. broadcast and last together pick out the most
 * recent intent of a given action from everything broadcast so far.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    private static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Returns every intent broadcast since the test began, not only those caused by this action,
     * which is why last has to filter them.
     */
    private List<Intent> broadcast(String action) {
        mApp.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getBroadcastIntents();
    }

    /**
     * Keeps overwriting found, so the final matching intent wins; returns null when nothing
     * matches.
     */
    private static Intent last(List<Intent> sent, String action) {
        Intent found = null;
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void bootMakesShortcutAndLocaleChangeRelabelsIt() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setServiceState(ServiceState.Valid);
        settings.setIsShortcutCreated(false);
        Intent made = last(broadcast(Intent.ACTION_BOOT_COMPLETED), INSTALL);
        assertEquals(mApp.getString(R.string.BROWSER_SHORTCUT_NAME), made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BrowserActivity.class.getName(), opens.getComponent().getClassName());

        // Stores a label under the fi_FI locale, so the locale change below must remove the old
        // shortcut by that stored name.
        settings.setShortcutLabelNameLocale("fi_FI");
        settings.setShortcutLabelName("Turvaselain");
        List<Intent> sent = broadcast(Intent.ACTION_LOCALE_CHANGED);
        assertEquals("Turvaselain", last(sent, UNINSTALL).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Afterwards the stored shortcut locale follows the current configuration.
        assertEquals(mApp.getResources().getConfiguration().locale.toString(), settings.getShortcutLabelNameLocale());
    }
}
