/*
 * The engine's static front: initialize creates the settings, device information, subscription
 * manager, network status, browsing protection, updater and SMS dispatcher once per process,
 * starts anti-theft, registers the SMS handlers and starts network monitoring; uninitialize
 * releases them all, and each getter returns null until the next initialize. The extracted
 * native library stays in the data folder.
 */
package com.telteno.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Process;

import com.telteno.antitheft.AntiTheft;
import com.telteno.antitheft.AntiTheftSmsHandler;
import com.telteno.browser.BrowserActivity;
import com.telteno.common.FsLog;
import com.telteno.fsms.common.HomescreenShortcut;

import java.io.IOException;

public class RuntimeEngine {
    private static final String LOG_TAG = "RuntimeEngine";

    private static Context sContext = null;
    private static ApplicationSettings sApplicationSettings = null;
    private static DeviceInformation sDeviceInformation = null;
    private static SubscriptionManager sSubscriptionManager = null;
    private static NetworkStatus sNetworkStatus = null;
    private static BrowsingProtection sBrowsingProtection = null;
    private static Updater sUpdater = null;
    private static SmsDispatcher sSmsDispatcher = null;

    /**
     * Browser-launch mode: set while the browser, opened before activation, waits for the user to
     * get through licensing and activation.
     */
    private static boolean sStartBrowser = false;

    /**
     * A second call keeps the objects already made and returns true.
     */
    public static synchronized boolean initialize(Context context) {
        if (sContext != null) {
            return true;
        }
        copyNativeLibraries();
        // Settings first: the other objects read them while they are made.
        sApplicationSettings = new ApplicationSettings(context);
        sDeviceInformation = new DeviceInformation(context);
        sSubscriptionManager = new SubscriptionManager(context);
        sNetworkStatus = new NetworkStatus();
        sBrowsingProtection = new BrowsingProtection(context);
        sUpdater = new Updater();
        sSmsDispatcher = new SmsDispatcher(context);
        AntiTheft.initialize(context);
        if (!sSubscriptionManager.isActivated()) {
            sSmsDispatcher.addSmsReceivedHandler(ActivationSmsHandler.getInstance());
        }
        registerAntiTheftSmsHandlers();
        sNetworkStatus.startMonitorStateChanges(context, new NetworkStateChangeReceiver());
        sContext = context;
        return true;
    }

    public static synchronized void uninitialize() {
        if (sContext == null) {
            return;
        }
        sNetworkStatus.stopMonitorStateChanges(sContext);
        AntiTheft.uninitialize();
        sBrowsingProtection.saveState();
        sBrowsingProtection.cleanUp();
        sApplicationSettings.close();
        sSmsDispatcher = null;
        sUpdater = null;
        sBrowsingProtection = null;
        sNetworkStatus = null;
        sSubscriptionManager = null;
        sDeviceInformation = null;
        sApplicationSettings = null;
        sContext = null;
    }

    public static ApplicationSettings getApplicationSettings() {
        return sApplicationSettings;
    }

    public static DeviceInformation getDeviceInformation() {
        return sDeviceInformation;
    }

    public static SubscriptionManager getSubscriptionManager() {
        return sSubscriptionManager;
    }

    public static NetworkStatus getNetworkStatus() {
        return sNetworkStatus;
    }

    public static BrowsingProtection getBrowsingProtection() {
        return sBrowsingProtection;
    }

    public static Updater getUpdater() {
        return sUpdater;
    }

    public static SmsDispatcher getSmsDispatcher() {
        return sSmsDispatcher;
    }

    /**
     * Automatic updates on the update cycle, or, when the user has turned them off, subscription
     * checks on the check cycle.
     */
    public static UpdateScheduler getUpdateScheduler() {
        if (sApplicationSettings.getAutomaticUpdateType() == ApplicationSettings.AutomaticUpdateType.NEVER) {
            return new SubscriptionCheckScheduler(sContext);
        }
        return new AutomaticUpdateScheduler(sContext);
    }

    /**
     * Ends the process while the system reports low storage, before a receiver or service
     * writes to a database that cannot grow.
     */
    public static void exitIfStorageLow() {
        if (sContext != null
                && sContext.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null) {
            FsLog.e(LOG_TAG, "Storage is low, exiting.");
            Process.killProcess(Process.myPid());
        }
    }

    public static boolean getStartBrowser() {
        return sStartBrowser;
    }

    public static void setStartBrowser(boolean startBrowser) {
        sStartBrowser = startBrowser;
    }

    public static void setBrowserEnabled(boolean enable) {
        sContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(sContext, BrowserActivity.class),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Copies the native libraries from the installed package into the data folder if they are
     * not there yet.
     */
    public static void copyNativeLibraries() {
        try {
            LibFsmsJniHelper.install();
        } catch (IOException e) {
            FsLog.e(LOG_TAG, "Native libraries not installed: " + e.getMessage());
        }
    }

    /**
     * Makes sure the browser shortcut is on the home screen, labelled in the current language.
     */
    public static void updateHomescreenShortcut() {
        HomescreenShortcut.updateShortcutLabelIfLocaleChanged(sContext);
        HomescreenShortcut.createHomescreenShortcut(sContext);
    }

    /**
     * The dispatcher ignores a handler it already has, so this may be called after every update.
     */
    public static void registerAntiTheftSmsHandlers() {
        sSmsDispatcher.addSmsReceivedHandler(AntiTheftSmsHandler.getInstance());
    }

    /**
     * False in manual mode, where the browser loads every URL unchecked.
     */
    public static boolean isInBrowsingProtectionMode() {
        return sApplicationSettings != null && sApplicationSettings.getBrowsingProtectionEnabled();
    }

    private RuntimeEngine() {
    }
}
