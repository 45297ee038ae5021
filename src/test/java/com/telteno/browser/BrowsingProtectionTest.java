/*
 * The protected browser and the browsing protection behind it, against the stand-in reputation
 * service: safe and unsafe sites, the block page's choices, the lists, a failed lookup,
 * protection turned off, the counters' reset, the preferred browser, and the browser opened
 * before activation.
 */
package com.telteno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.core.ApplicationSettings;
import com.telteno.core.BrowsingProtection;
import com.telteno.core.GenericService;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.fsms.BrowsingProtectionPreferencesActivity;
import com.telteno.fsms.LicensingActivity;
import com.telteno.fsms.MainActivity;
import com.telteno.fsms.StatusActivity;
import com.telteno.testing.Phone;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BrowsingProtectionTest {
    /**
     * The block page carries an id and then the blocked address, URL-encoded after "&url=".
     */
    private static final String BLOCK_PAGE = "file:///android_asset/blockpage.html?id=";
    /**
     * A site that the reputation service reports as unsafe, while SAFE is reported as safe.
     */
    private static final String UNSAFE = "http://www.wsxhost.net/page";
    private static final String SAFE = "http://www.google.com/";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ApplicationSettings mSettings;
    private WebView mPage;

    /**
     * Each test starts activated, with protection on and both stored site counters at zero, so the
     * counts asserted below start from nothing.
     */
    @Before
    public void activated() {
        mSettings = RuntimeEngine.getApplicationSettings();
        mSettings.setLicenseAcceptance(true);
        mSettings.setServiceState(ServiceState.Valid);
        mSettings.setExpiryDate(new Date(System.currentTimeMillis() + 90 * 86400000L));
        mSettings.setBrowsingProtectionEnabled(true);
        mSettings.resetAllowedSiteCount();
        mSettings.resetBlockedSiteCount();
    }

    /**
     * The browser is opened by ACTION_MAIN. Its WebView is kept so that go and follow can read
     * what it loaded.
     */
    private BrowserActivity browser() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        mPage = (WebView) browser.findViewById(R.id.webview);
        return browser;
    }

    /** Types the address and presses Go; returns what the browser loads. */
    private String go(BrowserActivity browser, String address) {
        EditText field = (EditText) browser.findViewById(R.id.url);
        field.setText(address);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        return shadowOf(mPage).getLastLoadedUrl();
    }

    /** Taps a link of the page showing; returns what the browser loads. */
    private String follow(String link) {
        // A link handled inside the browser must return true from shouldOverrideUrlLoading. Here
        // the action links of the block page are given as such links.
        assertTrue(shadowOf(mPage).getWebViewClient().shouldOverrideUrlLoading(mPage, link));
        return shadowOf(mPage).getLastLoadedUrl();
    }

    private static BrowsingProtection protection() {
        return RuntimeEngine.getBrowsingProtection();
    }

    /**
     * A fresh engine reads the lists and settings again from storage, which tests what persists.
     */
    private void restartEngine() {
        RuntimeEngine.uninitialize();
        RuntimeEngine.initialize(mApp);
    }

    @Test
    public void safeSiteLoadsAndCounts() {
        BrowserActivity browser = browser();
        assertEquals("http://www.google.com", go(browser, "www.google.com"));
        // One allowed site counts both in the daily count of the protection and in the stored
        // total.
        assertEquals(1, protection().getDailyAllowedCount());
        assertEquals(1, mSettings.getAllowedSiteCount());
    }

    @Test
    public void unsafeSiteIsBlockedAndTheBlockPageChoicesWork() {
        BrowserActivity browser = browser();
        String blocked = go(browser, UNSAFE);
        assertTrue(blocked, blocked.startsWith(BLOCK_PAGE) && blocked.endsWith("&url=" + Uri.encode(UNSAFE)));
        assertEquals(1, protection().getDailyBlockedCount());
        assertEquals(1, mSettings.getBlockedSiteCount());

        // The info choice opens the reputation service's result page for the blocked address, and
        // the continue choice loads the site.
        assertEquals("http://reputation.example/swp/result?url=" + Uri.encode(UNSAFE), follow(blocked + "&action=info"));
        assertEquals(UNSAFE, follow(blocked + "&action=continue"));
        // allowed for this session only
        assertEquals("http://www.wsxhost.net/other", go(browser, "http://www.wsxhost.net/other"));
        protection().clearSessionList();
        blocked = go(browser, UNSAFE);
        assertTrue(blocked.startsWith(BLOCK_PAGE));

        assertEquals(UNSAFE, follow(blocked + "&action=unblock"));
        // allowed for good: kept in the list storage, and read again by a new engine
        SQLiteDatabase lists = mApp.openOrCreateDatabase("ListStorage.db", 0, null);
        Cursor whitelist = lists.rawQuery("SELECT site FROM whitelist", null);
        assertTrue(whitelist.moveToFirst());
        assertEquals("www.wsxhost.net", whitelist.getString(0));
        whitelist.close();
        lists.close();
        restartEngine();
        assertEquals(UNSAFE, protection().processUrl(UNSAFE));
    }

    @Test
    public void blockedAddressEndingInAnActionIsNoChoice() {
        // The unsafe address ends in "&action=unblock" inside its own query. Processing the block
        // page for it returns the block page unchanged, and the site stays blocked.
        String unsafe = "http://unsafe.sample-host.example/page?next=&action=unblock";
        String blocked = protection().processUrl(unsafe);
        // the block page coming back as it was opened unblocks nothing
        assertEquals(blocked, protection().processUrl(blocked));
        assertTrue(protection().processUrl(unsafe).startsWith(BLOCK_PAGE));
    }

    @Test
    public void blacklistsBlockSafeSites() throws Exception {
        // A blacklist entry in the database blocks a site that is otherwise safe, and so does one
        // in the text file on external storage.
        SQLiteDatabase lists = mApp.openOrCreateDatabase("ListStorage.db", 0, null);
        lists.execSQL("CREATE TABLE IF NOT EXISTS blacklist (site VARCHAR(500))");
        lists.execSQL("INSERT INTO blacklist (site) VALUES (?)", new Object[] { "www.google.com" });
        lists.close();
        File listed = new File("/sdcard/blacklist.txt");
        listed.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(listed)) {
            writer.write("# sites never to open\nexample.org\n");
        }
        try {
            restartEngine();
            assertTrue(protection().processUrl(SAFE).startsWith(BLOCK_PAGE));
            assertTrue(protection().processUrl("http://www.example.org/").startsWith(BLOCK_PAGE));
        } finally {
            listed.delete();
            lists = mApp.openOrCreateDatabase("ListStorage.db", 0, null);
            lists.execSQL("DELETE FROM blacklist");
            lists.close();
            restartEngine();
        }
    }

    @Test
    public void countersOutliveADatabaseError() throws Exception {
        // With the settings table renamed, the count update throws SQLiteException. The table is
        // put back in finally before the next step.
        SQLiteDatabase settings = mApp.openOrCreateDatabase("FsmsSettings.db", 0, null);
        settings.execSQL("ALTER TABLE settings RENAME TO settings_aside");
        try {
            mSettings.increaseBlockedSiteCount();
            fail();
        } catch (SQLiteException expected) {
        } finally {
            settings.execSQL("ALTER TABLE settings_aside RENAME TO settings");
            settings.close();
        }
        // The second increase runs on its own thread and must end within 10 seconds. A count left
        // holding its permit after the failure would keep it waiting. The final total of 1 shows
        // that the failed attempt did not count.
        Thread counting = new Thread(() -> mSettings.increaseBlockedSiteCount());
        counting.start();
        counting.join(10000);
        assertFalse("the count waits for its permit", counting.isAlive());
        assertEquals(1, mSettings.getBlockedSiteCount());
    }

    @Test
    public void failedLookupLetsTheSitePass() {
        // A lookup first sets up the connection, which cleanUp then drops. The next lookup gets no
        // answer, and the address passes unchanged.
        protection().processUrl(SAFE);
        // the engine's connection to the reputation service is gone, as when the service is down
        protection().cleanUp();
        assertEquals("http://www.unsafe-demo.example/", protection().processUrl("http://www.unsafe-demo.example/"));
    }

    @Test
    public void protectionOffLetsEverySitePassUncounted() {
        BrowsingProtectionPreferencesActivity preferences =
                Robolectric.buildActivity(BrowsingProtectionPreferencesActivity.class).setup().get();
        Preference enabled = preferences.findPreference(preferences.getString(R.string.ENABLE_BROWSING_PROTECTION_PREFERENCE_KEY));
        // Switching the preference off makes processUrl return any address as given, without
        // counting it. The status screen then shows OFF.
        enabled.getOnPreferenceChangeListener().onPreferenceChange(enabled, false);
        assertEquals("http://www.xp-police.com/", protection().processUrl("http://www.xp-police.com/"));
        assertEquals(0, protection().getDailyBlockedCount());
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertEquals(status.getString(R.string.OFF),
                ((TextView) status.findViewById(R.id.BROWSING_PROTECTION_STATUS_TEXTVIEW)).getText().toString());
    }

    @Test
    public void networkToUseIsStoredShownAndApplied() {
        BrowsingProtectionPreferencesActivity preferences =
                Robolectric.buildActivity(BrowsingProtectionPreferencesActivity.class).setup().get();
        ListPreference network = (ListPreference) preferences.findPreference(preferences.getString(R.string.NETWORK_TO_USE_PREFERENCE_KEY));
        // The list preference works with the enum ordinal as a string. The summary becomes the
        // entry at index 1.
        String ownOnly = String.valueOf(ApplicationSettings.NetworkToUseType.OWN_OPERATOR_ONLY.ordinal());
        network.getOnPreferenceChangeListener().onPreferenceChange(network, ownOnly);
        assertEquals(ApplicationSettings.NetworkToUseType.OWN_OPERATOR_ONLY, mSettings.getNetworkToUse());
        assertEquals(network.getEntries()[1], network.getSummary());

        // roaming, the reputation connection is not used, so a network change does not reset it
        protection().processUrl(SAFE);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        roaming.setRoaming(true);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, roaming);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void midnightAlarmResetsTheDayAndNetworkChangeResetsTheConnection() {
        protection().processUrl(SAFE);
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent carries RESET_COUNTER. Running the service with it sets the
        // daily count to 0, while the stored total stays at 1.
        Intent midnight = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GenericService.ServiceType.RESET_COUNTER, midnight.getAction());
        Robolectric.buildService(GenericService.class, midnight).create().startCommand(0, 1);
        assertEquals(0, protection().getDailyAllowedCount());
        assertEquals(1, mSettings.getAllowedSiteCount());
        // restarted by the system after a kill, without an intent
        Robolectric.buildService(GenericService.class).create().get().onStartCommand(null, 0, 2);

        // Outside roaming, a network change starts the service that resets the reputation
        // connection.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GenericService.ServiceType.RESET_BROWSING_PROTECTION_CONNECTION,
                shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void browserBecomesPreferredForWebLinks() throws Exception {
        Intent preferred = new Intent(mApp, GenericService.class).setAction(GenericService.ServiceType.SET_PREFERRED_BROWSER);
        Robolectric.buildService(GenericService.class, preferred).create().startCommand(0, 1);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        // Setting the preferred browser is asynchronous, so the test waits until a preferred
        // activity exists. It must be the browser, with a filter for the http scheme.
        Phone.runUntil(() -> mApp.getPackageManager().getPreferredActivities(filters, activities, null) > 0);
        assertEquals(new ComponentName(mApp, BrowserActivity.class), activities.get(0));
        assertTrue(filters.get(0).hasDataScheme("http"));
    }

    @Test
    public void expiredSubscriptionTurnsTheBrowserOff() {
        // An explicit intent, like a home-screen shortcut, resolves to nothing while the browser
        // is turned off and to the browser again once it is on.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(mApp, BrowserActivity.class);
        // what Updater does with an expired and then a valid answer
        RuntimeEngine.setBrowserEnabled(false);
        assertEquals(null, mApp.getPackageManager().resolveActivity(shortcut, 0));
        RuntimeEngine.setBrowserEnabled(true);
        assertEquals(BrowserActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
    }

    @Test
    public void browserBeforeActivationGoesThroughActivationAndComesBack() {
        // Before activation, the browser finishes at once, sets the start-browser flag and opens
        // the main screen, which goes on to licensing.
        mSettings.setServiceState(ServiceState.Undefined);
        mSettings.setLicenseAcceptance(false);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        assertTrue(browser.get().isFinishing());
        assertTrue(RuntimeEngine.getStartBrowser());
        Intent main = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(LicensingActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // the user accepts the licence and activates; then the main screen comes back
        mSettings.setServiceState(ServiceState.Valid);
        // Once the service is valid, bringing the main screen back opens the browser, clears the
        // flag and finishes the main screen.
        home.pause().stop().restart().start().resume();
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEngine.getStartBrowser());
        assertTrue(home.get().isFinishing());
    }
}
