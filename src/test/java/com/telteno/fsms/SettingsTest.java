/*
 * Settings: each row opens its tab, and in General the automatic-update choice is stored, shown
 * as the summary, and followed by the update scheduler.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionCheckScheduler;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void rowsOpenTheirTabs() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        // The settings screen is built with a valid subscription 90 days from expiry.
        // MainScreenTest shows that an expired one makes the main screen's settings item start
        // nothing.
        settings.setServiceState(ServiceState.Valid);
        settings.setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup base = (ViewGroup) screen.findViewById(R.id.BASE_LAYOUT);
        // The rows are found as the last child of BASE_LAYOUT, as in InfoScreensTest.
        ListView rows = (ListView) base.getChildAt(base.getChildCount() - 1);
        // Row i must start TabSettingsActivity with tab_index set to tabs[i]. Once the tab screen
        // is built from that intent, the same tag must be its current tab.
        String[] tabs = { "browsing_protection", "anti_theft", "automatic_update" };
        for (int i = 0; i < tabs.length; i++) {
            rows.performItemClick(null, i, i);
            android.content.Intent tab = shadowOf(screen).getNextStartedActivity();
            assertEquals(tabs[i], tab.getStringExtra("tab_index"));
            TabSettingsActivity tabScreen = Robolectric.buildActivity(TabSettingsActivity.class, tab).setup().get();
            assertEquals(tabs[i], tabScreen.getTabHost().getCurrentTabTag());
        }
    }

    @Test
    public void automaticUpdateChoiceIsStoredShownAndFollowed() {
        GeneralPreferencesActivity general = Robolectric.buildActivity(GeneralPreferencesActivity.class).setup().get();
        ListPreference choice = (ListPreference) general.findPreference(general.getString(R.string.AUTOMATIC_UPDATE_PREFERENCE_KEY));
        // The new value is NEVER's ordinal as a string, the form the listener receives.
        String never = String.valueOf(ApplicationSettings.AutomaticUpdateType.NEVER.ordinal());
        // The listener is called directly with that value. It must return true, store NEVER, and
        // set the summary to entry 2 of the selections array.
        assertTrue(choice.getOnPreferenceChangeListener().onPreferenceChange(choice, never));
        assertEquals(ApplicationSettings.AutomaticUpdateType.NEVER, RuntimeEngine.getApplicationSettings().getAutomaticUpdateType());
        assertEquals(general.getResources().getStringArray(R.array.AUTOMATIC_UPDATE_SETTING_SELECTIONS)[2], choice.getSummary());
        // After the change, the update scheduler RuntimeEngine holds must be a
        // SubscriptionCheckScheduler.
        assertTrue(RuntimeEngine.getUpdateScheduler() instanceof SubscriptionCheckScheduler);
    }
}
