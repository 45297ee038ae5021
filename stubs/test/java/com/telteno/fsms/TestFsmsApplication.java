/*
 * Stand-in for the phone under the app, which Robolectric picks up in place of FsmsApplication
 * ("Test" + its name, from the test class path). Before the app's own start it gives the device
 * what a phone has and Robolectric's defaults lack: a ready SIM with an IMSI and an IMEI, a
 * mounted memory card and its storage service, a screen time-out setting, a home-screen launcher
 * and the stock web browser, the SMS store, the old Android the app targets
 * resolving implicit service intents through the manifest, and the app's databases kept from one
 * test to the next, as a phone keeps them through a test run (Robolectric gives each test a new
 * data folder). When Robolectric ends a test, the process ends with it, and so does the engine.
 */
package com.telteno.fsms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telteno.antitheft.AntiTheft;
import com.telteno.core.RuntimeEngine;
import com.telteno.testing.MemoryCard;
import com.telteno.testing.SmsStoreProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.shadows.ShadowEnvironment;

public class TestFsmsApplication extends FsmsApplication {
    public static final String IMSI = "310260000000000";
    public static final String IMEI = "490154203237518";
    public static final ComponentName LAUNCHER =
            new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
    public static final ComponentName BROWSER =
            new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");

    private SmsStoreProvider mSmsStore;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new PhoneContext(base));
    }

    @Override
    public void onCreate() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setDeviceId(IMEI);
        shadowOf(telephony).setSimOperator(IMSI.substring(0, 6));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        sendStickyBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MemoryCard.install();
        Settings.System.putString(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, "60000");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        shadowOf(getPackageManager()).addIntentFilterForActivity(LAUNCHER, home);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(getPackageManager()).addActivityIfNotPresent(BROWSER);
        shadowOf(getPackageManager()).addIntentFilterForActivity(BROWSER, web);
        mSmsStore = SmsStoreProvider.register(this);
        super.onCreate();
    }

    /** The process ends: its lock and wipe in progress, and its engine, end with it. */
    @Override
    public void onTerminate() {
        AntiTheft.setIsLocking(false);
        AntiTheft.setIsWiping(false);
        RuntimeEngine.uninitialize();
        mSmsStore.shutdown();
        super.onTerminate();
    }

    /**
     * Resolves an implicit service intent to the app's service whose filter matches, tells, as a
     * phone does, whether a stop found the service running, and keeps the databases in one folder
     * for the whole run.
     */
    private static class PhoneContext extends ContextWrapper {
        private static final File DATABASES = new File("target/phone-databases/" + ProcessHandle.current().pid());

        private final Set<ComponentName> mRunning = new HashSet<ComponentName>();

        PhoneContext(Context base) {
            super(base);
        }

        @Override
        public File getDatabasePath(String name) {
            DATABASES.mkdirs();
            return new File(DATABASES, name);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public boolean deleteDatabase(String name) {
            return SQLiteDatabase.deleteDatabase(getDatabasePath(name));
        }

        /** The intent naming its service, or null when no service matches. */
        private Intent resolve(Intent service) {
            if (service.getComponent() == null && service.getPackage() == null) {
                ResolveInfo info = getPackageManager().resolveService(service, 0);
                return info == null ? null
                        : new Intent(service).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            return service;
        }

        @Override
        public ComponentName startService(Intent service) {
            Intent resolved = resolve(service);
            ComponentName name = resolved == null ? null : super.startService(resolved);
            if (name != null) {
                mRunning.add(name);
            }
            return name;
        }

        @Override
        public boolean stopService(Intent service) {
            Intent resolved = resolve(service);
            if (resolved == null) {
                return false;
            }
            super.stopService(resolved);
            return mRunning.remove(resolved.getComponent());
        }

        @Override
        public boolean bindService(Intent service, ServiceConnection connection, int flags) {
            Intent resolved = resolve(service);
            return resolved != null && super.bindService(resolved, connection, flags);
        }
    }
}
