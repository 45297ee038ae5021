/*
 * The main screen: the status panel and the carousel follow the stored subscription state and the
 * updater, each carousel item opens its screen or, dimmed, says why not, and a configuration change
 * rebuilds the screen.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.testing.Phone;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One day in milliseconds, as a long, so that day counts such as 400 * DAY are multiplied
     * without int overflow.
     */
    private static final long DAY = 86400000L;

    /**
     * The settings object from RuntimeEngine, fetched again before each test and changed by the
     * tests between builds.
     */
    private ApplicationSettings mSettings;

    @Before
    public void notActivated() {
        mSettings = RuntimeEngine.getApplicationSettings();
        mSettings.setLicenseAcceptance(true);
        mSettings.setServiceState(ServiceState.Undefined);
    }

    /**
     * Stores a state and an expiry daysLeft days from now. A negative count puts the expiry in the
     * past: -1 gives this time yesterday.
     */
    private void subscription(ServiceState state, long daysLeft) {
        mSettings.setServiceState(state);
        mSettings.setExpiryDate(new Date(System.currentTimeMillis() + daysLeft * DAY));
    }

    private static MainActivity main() {
        // Builds and sets up a fresh MainActivity, which reads whatever the settings hold at that
        // moment. That is why the panel checks build a new one after every change.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void assertPanel(MainActivity main, int icon, String protection, String subscription) {
        ImageView image = (ImageView) main.findViewById(R.id.MAIN_STATUS_PANEL_IMAGE);
        // The icon is identified by the drawable resource it was created from, not by comparing
        // images.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(protection, text(main, R.id.MAIN_STATUS_PANEL_PROTECTION_STATUS_TEXT));
        assertEquals(subscription, text(main, R.id.MAIN_STATUS_PANEL_SUBSCRIPTION_STATUS_TEXT));
    }

    /** Taps the carousel item with the label and returns what it starts. */
    private static Intent tap(MainActivity main, int label) {
        // Finds the view by its label and touches it. getNextStartedActivity then returns null
        // when the item started nothing, and the dimmed-item checks rely on that.
        Phone.touch(Phone.find(main.getWindow().getDecorView(), main.getString(label)));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void statusPanelFollowsSubscription() {
        MainActivity main = main();
        // Not activated gives the error icon, not protected, and not activated.
        assertPanel(main, R.drawable.fsms_status_error, main.getString(R.string.YOU_ARE_NOT_PROTECTED),
                main.getString(R.string.NOT_ACTIVATED));
        // With no update stored, the update row reads UPDATED_NEVER.
        assertEquals(main.getString(R.string.UPDATED_NEVER), text(main, R.id.MAIN_STATUS_PANEL_UPDATE_STATUS_TEXT));

        // Subscribed with 400 days left and an update just now gives the OK icon and protected.
        subscription(ServiceState.Subscribed, 400);
        mSettings.setLastUpdateDate(new Date());
        assertPanel(main(), R.drawable.fsms_status_ok, main.getString(R.string.YOU_ARE_PROTECTED),
                main.getString(R.string.SUBSCRIPTION_VALID));
        // Protection switched off keeps the subscription valid but gives the warning icon and not
        // protected.
        mSettings.setBrowsingProtectionEnabled(false);
        assertPanel(main(), R.drawable.fsms_status_warning, main.getString(R.string.YOU_ARE_NOT_PROTECTED),
                main.getString(R.string.SUBSCRIPTION_VALID));
        mSettings.setBrowsingProtectionEnabled(true);
        // An update 400 days old also gives the warning icon, while the panel still says
        // protected.
        mSettings.setLastUpdateDate(new Date(System.currentTimeMillis() - 400 * DAY));
        assertPanel(main(), R.drawable.fsms_status_warning, main.getString(R.string.YOU_ARE_PROTECTED),
                main.getString(R.string.SUBSCRIPTION_VALID));

        // Valid with 5 days left gives the warning icon even with a fresh update, and the
        // days-left text is filled with 5.
        subscription(ServiceState.Valid, 5);
        mSettings.setLastUpdateDate(new Date());
        assertPanel(main(), R.drawable.fsms_status_warning, main.getString(R.string.YOU_ARE_PROTECTED),
                main.getString(R.string.SUBSCRIPTION_X_DAYS_LEFT, 5L));

        // Expired since yesterday gives the error icon, not protected, and expired.
        subscription(ServiceState.Expired, -1);
        assertPanel(main(), R.drawable.fsms_status_error, main.getString(R.string.YOU_ARE_NOT_PROTECTED),
                main.getString(R.string.SUBSCRIPTION_EXPIRED));
    }

    @Test
    public void itemsOpenTheirScreens() {
        subscription(ServiceState.Valid, 90);
        MainActivity main = main();
        // labels[i] and screens[i] pair up, eight of each: tapping each label must start the
        // screen at the same index.
        int[] labels = { R.string.CAROUSEL_ABOUT_LABEL, R.string.CAROUSEL_LEARN_MORE_LABEL,
                R.string.CAROUSEL_STATISTICS_LABEL, R.string.ANTI_THEFT, R.string.CAROUSEL_BROWSING_PROTECTION_LABEL,
                R.string.CAROUSEL_SETTINGS_LABEL, R.string.CAROUSEL_BUY_LABEL, R.string.CAROUSEL_CHECK_FOR_UPDATES_LABEL };
        Class<?>[] screens = { AboutActivity.class, LearnMoreActivity.class, StatisticsActivity.class,
                AntiTheftActivity.class, BrowsingProtectionActivity.class, SettingsActivity.class, BuyActivity.class,
                UpdaterActivity.class };
        for (int i = 0; i < labels.length; i++) {
            // One MainActivity takes all eight taps, because each getNextStartedActivity pops only
            // the intent from that tap.
            assertEquals(screens[i].getName(), tap(main, labels[i]).getComponent().getClassName());
        }
        // the activation item is there only before activation
        assertNull(Phone.find(main.getWindow().getDecorView(), main.getString(R.string.CAROUSEL_ACTIVATION_LABEL)));
    }

    @Test
    public void itemsFollowSubscriptionState() {
        // Without licence acceptance, even Settings leads to the licence screen.
        mSettings.setLicenseAcceptance(false);
        MainActivity main = main();
        assertEquals(LicensingActivity.class.getName(),
                tap(main, R.string.CAROUSEL_SETTINGS_LABEL).getComponent().getClassName());
        // Acceptance is stored without rebuilding the screen, and the activation item still leads
        // to product activation. So the choice is made when the item is tapped.
        mSettings.setLicenseAcceptance(true);
        assertEquals(ProductActivationActivity.class.getName(),
                tap(main, R.string.CAROUSEL_ACTIVATION_LABEL).getComponent().getClassName());

        subscription(ServiceState.Expired, -1);
        // A new screen is built after expiry, so its carousel is laid out for the expired state.
        main = main();
        // an expired subscription turns browsing protection and the settings off
        assertNull(tap(main, R.string.CAROUSEL_BROWSING_PROTECTION_LABEL));
        assertNull(tap(main, R.string.CAROUSEL_SETTINGS_LABEL));
        // Buy stays available when expired.
        assertEquals(BuyActivity.class.getName(), tap(main, R.string.CAROUSEL_BUY_LABEL).getComponent().getClassName());
    }

    @Test
    public void itemsDimWhileUpdating() {
        subscription(ServiceState.Valid, 90);
        Phone.updateInProgress();
        MainActivity main = main();
        // Toasts are cleared after setup, so the toast checked below is the one the tap shows.
        ShadowToast.reset();
        // While the updater runs, the update item starts nothing and shows the ongoing-update
        // toast.
        assertNull(tap(main, R.string.CAROUSEL_CHECK_FOR_UPDATES_LABEL));
        assertEquals(main.getString(R.string.UPDATE_IS_ONGOING), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupOpensBackupAppOrOffersDownload() {
        subscription(ServiceState.Valid, 90);
        MainActivity main = main();
        // Without the backup app, the tap starts nothing but opens a dialog. Its positive button
        // opens BACKUP_DOWNLOAD_URL, with the intent aimed at the BACKUP_DOWNLOAD_BROWSER package.
        assertNull(tap(main, R.string.BACKUP));
        Phone.tap(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.BACKUP_DOWNLOAD_URL), download.getDataString());
        assertEquals(main.getString(R.string.BACKUP_DOWNLOAD_BROWSER), download.getPackage());

        PackageInfo backup = new PackageInfo();
        backup.packageName = main.getString(R.string.BACKUP_PACKAGE_NAME);
        // Once a package named BACKUP_PACKAGE_NAME is installed in the shadow package manager, the
        // same tap launches it with a launcher-category intent.
        shadowOf(main.getPackageManager()).installPackage(backup);
        Intent app = tap(main, R.string.BACKUP);
        assertEquals(backup.packageName, app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void configurationChangeRebuildsScreen() {
        subscription(ServiceState.Valid, 90);
        // The controller is kept, so that the same activity can be put through the configuration
        // change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The About view from before the change, kept for comparing identity afterwards.
        Object carousel = Phone.find(controller.get().getWindow().getDecorView(),
                controller.get().getString(R.string.CAROUSEL_ABOUT_LABEL));
        // A copy of the current configuration, with only the orientation changed to landscape.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertFalse(controller.get().isFinishing());
        // Besides not finishing, the screen must show the About label in a new view object, so the
        // carousel was built again.
        assertNotSame(carousel, Phone.find(controller.get().getWindow().getDecorView(),
                controller.get().getString(R.string.CAROUSEL_ABOUT_LABEL)));
    }
}
