/*
 * The screens that show information: About with its licence pages, Learn More, the statistics
 * with their reset, the browsing-protection and anti-theft status screens, and the quick tips.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Reads the text of the TextView with that id. A wrong id or a view that is not a TextView
     * throws NullPointerException or ClassCastException instead of failing an assertion.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String queryUrl(Activity screen) {
        // Pops the next activity the screen started and returns its QueryUrl extra, the page to
        // open. It throws if nothing was started.
        return shadowOf(screen).getNextStartedActivity().getStringExtra("QueryUrl");
    }

    /** The list that the menu screens add under their banner. */
    private static ListView list(Activity screen) {
        android.view.ViewGroup base = (android.view.ViewGroup) screen.findViewById(R.id.BASE_LAYOUT);
        // The list is taken to be the last child of BASE_LAYOUT, so any view added after it would
        // break this lookup.
        return (ListView) base.getChildAt(base.getChildCount() - 1);
    }

    @Test
    public void aboutShowsVersionOwnerCodeAndLicences() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        // The state and the number are stored before the screen is built, because it shows them
        // from setup on.
        settings.setServiceState(ServiceState.Valid);
        settings.setSubscriptionNumber("ABCD1234EFGH");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.VERSION, about.getString(R.string.SOFTWARE_VERSION_NUMBER)),
                text(about, R.id.VERSION_TEXT));
        // OWNER is filled with the IMEI that TestFsmsApplication provides.
        assertEquals(about.getString(R.string.OWNER, TestFsmsApplication.IMEI), text(about, R.id.OWNER_TEXT));
        // The stored number ABCD1234EFGH must appear in groups of four, as ABCD-1234-EFGH.
        assertEquals(about.getString(R.string.SUBSCRIPTION_CODE, "ABCD-1234-EFGH"), text(about, R.id.SUBSCRIPTION_CODE_TEXT));
        about.findViewById(R.id.CURL_VIEW_BUTTON).performClick();
        // The CURL licence button opens the bundled asset page, passed as QueryUrl.
        assertEquals("file:///android_asset/licenses/CURL.html", queryUrl(about));
    }

    @Test
    public void learnMoreRowsOpenTheirPages() {
        LearnMoreActivity learnMore = Robolectric.buildActivity(LearnMoreActivity.class).setup().get();
        ListView rows = list(learnMore);
        // The rows and the URL array share indexes: clicking position 2, with id 2, must open
        // urls[2].
        String[] urls = learnMore.getResources().getStringArray(R.array.LEARN_MORE_SELECTIONS_LISTVIEW_ITEMS_URL);
        rows.performItemClick(null, 2, 2);
        assertEquals(urls[2], queryUrl(learnMore));
    }

    @Test
    public void statisticsShowAndResetCounters() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        // Resetting first puts the allowed count at 0 whatever was stored before, so the two
        // increases give exactly 2.
        settings.resetAllowedSiteCount();
        settings.increaseAllowedSiteCount();
        settings.increaseAllowedSiteCount();
        settings.increaseBlockedSiteCount();
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Each row is its label, a space, then the number. verified + 2 appends "2" by string
        // concatenation.
        String verified = statistics.getString(R.string.VERIFIED_WEBSITES_LABEL) + " ";
        String blocked = statistics.getString(R.string.BLOCKED_WEBSITES_LABEL) + " ";
        assertEquals(verified + 2, text(statistics, R.id.ALL_TIME_VERIFIED_WEBSITES_TEXTVIEW));
        assertEquals(blocked + 1, text(statistics, R.id.ALL_TIME_BLOCKED_WEBSITES_TEXTVIEW));
        // The increases made through the settings do not show in today's row, which must read 0.
        assertEquals(verified + 0, text(statistics, R.id.TODAY_VERIFIED_WEBSITES_TEXTVIEW));

        // OK resets the counters. The all-time row is redrawn at once, and the stored blocked
        // count drops to 0.
        statistics.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        assertEquals(verified + 0, text(statistics, R.id.ALL_TIME_VERIFIED_WEBSITES_TEXTVIEW));
        assertEquals(0, settings.getBlockedSiteCount());
    }

    @Test
    public void statusScreensShowStoredValues() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        // Protection on and the own-operator choice must show as ON and OWN_OPERATOR_ONLY. The
        // last-verification row must read NEVER_VERIFY.
        settings.setBrowsingProtectionEnabled(true);
        settings.setNetworkToUse(ApplicationSettings.NetworkToUseType.OWN_OPERATOR_ONLY);
        StatusActivity protection = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertEquals(protection.getString(R.string.ON), text(protection, R.id.BROWSING_PROTECTION_STATUS_TEXTVIEW));
        assertEquals(protection.getString(R.string.OWN_OPERATOR_ONLY), text(protection, R.id.NETWORK_TO_USE_SETTING_TEXTVIEW));
        assertEquals(protection.getString(R.string.NEVER_VERIFY), text(protection, R.id.LAST_VERIFICATION_TEXTVIEW));

        // A lock one hour ago, 3600000 ms, must be shown in the default DateFormat.getInstance()
        // format of that same Date.
        Date locked = new Date(System.currentTimeMillis() - 3600000);
        AntiTheft.getAntiTheftSettings().setLastLockDate(locked);
        AntiTheftStatusActivity antiTheft = Robolectric.buildActivity(AntiTheftStatusActivity.class).setup().get();
        // Remote anti-theft must show OFF, and the SIM-change row must show NEVER.
        assertEquals(antiTheft.getString(R.string.OFF), text(antiTheft, R.id.REMOTE_ANTITHEFT_STATUS_TEXTVIEW));
        assertEquals(java.text.DateFormat.getInstance().format(locked), text(antiTheft, R.id.LAST_LOCK_TEXTVIEW));
        assertEquals(antiTheft.getString(R.string.NEVER), text(antiTheft, R.id.SIM_CHANGED_TEXTVIEW));
    }

    @Test
    public void quickTipsShowTheirTexts() {
        Activity tips = Robolectric.buildActivity(AntiTheftQuickTipsActivity.class).setup().get();
        assertEquals(tips.getString(R.string.ANTITHEFT_QUICK_TIPS), text(tips, R.id.QUICK_TIPS_TEXT_VIEW));
        tips = Robolectric.buildActivity(SubscriptionQuickTipsActivity.class).setup().get();
        assertEquals(tips.getString(R.string.SUBSCRIPTION_QUICK_TIPS), text(tips, R.id.QUICK_TIPS_TEXT_VIEW));
        tips = Robolectric.buildActivity(BrowsingProtectionQuickTipsActivity.class).setup().get();
        // The browsing-protection tip is a format string, filled with the capitalised short name,
        // the sentence-case short name and the browser name, in that order.
        assertEquals(tips.getString(R.string.BROWSING_PROTECTION_QUICK_TIPS, tips.getString(R.string.PRODUCT_NAME_SHORT_CAP),
                tips.getString(R.string.PRODUCT_NAME_SHORT_SENTENCE_CASE), tips.getString(R.string.BROWSER_NAME)),
                text(tips, R.id.QUICK_TIPS_TEXT_VIEW));
    }
}
