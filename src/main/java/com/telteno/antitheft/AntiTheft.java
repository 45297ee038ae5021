/*
 * Static holder for the anti-theft feature's shared state and actions. initialize stores the
 * context and content resolver, creates the semaphore that guards the wiping and locking flags,
 * inflates the lock screen view and records the current home activity; most other methods use
 * sContext or sContentResolver and so need it to have run. Remote wipe and lock are passed to
 * RemoteAntitheftService as intent actions. Lock mode works by switching the preferred home
 * activity between LockScreenActivity and the recorded preset. Settings, phone-state and listener
 * objects are created lazily, once each, when a context exists.
 */
package com.telteno.antitheft;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telteno.browser.R;
import com.telteno.common.FsLog;
import com.telteno.common.SmsSender;
import com.telteno.common.Utility;
import com.telteno.core.DeviceInformation;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AntiTheft {

	private static final String LOG_TAG = "AntiTheft";
	private static final String ANDROID_DEFAULT_HOME_PACKAGE = "com.android.launcher";
	private static final int SMS_WAIT_TIME = 1000;


	private static boolean sIsPhoneCalling = false;
	/**
	 * One-permit semaphore used as a lock for sIsWiping and sIsLocking only; it is null until
	 * initialize runs.
	 */
	private static Semaphore sSemaphore = null;
	/**
	 * Only a positive result is kept; while it is false, isSupported checks again on every call.
	 */
	private static boolean sSupported = false;
	private static boolean sIsWiping = false;
	private static boolean sIsLocking = false;
	private static View sLockScreen = null;
	private static Intent sHomeIntent = null;
	private static Context sContext = null;
	private static ContentResolver sContentResolver = null;
	private static AntiTheftSettings sAntiTheftSettings = null;
	private static PhoneStateManager sAntitheftPhoneStateManager = null;
	private static KeyguardStateListener sKeyguardStateListener = null;
	private static TopMostActivityListener sTopMostActivityListener = null;

	/**
	 * Initializes AntiTheft.
	 * 
	 * @param ctx Reference to context.
	 * @return true if initialization was successful. False otherwise.
	 */
	public synchronized static boolean initialize(Context ctx) {
		
		// A second call with a context already set returns true and changes nothing. Otherwise
		// uninitialize first drops stale settings and the lock screen view, and sContext is
		// assigned before getLockScreen and setPresetHomescreen, which both use it.
		if (sContext != null) {
			return true;
		} else {
			uninitialize();
		}
		
		sContext = ctx;
		sContentResolver = sContext.getContentResolver();

		sSemaphore = new Semaphore(1);

		getLockScreen();
		setPresetHomescreen();

		return (sContext != null);
	}

	/**
	 * Uninitializes AntiTheft.
	 */
	public synchronized static void uninitialize() {
		// Only settings, lock screen and context are reset; the semaphore, home intent, cached
		// support result and the listener and phone-state singletons stay and are reused after the
		// next initialize.
		if (sAntiTheftSettings != null) {
			sAntiTheftSettings.close();
			sAntiTheftSettings = null;
		}
		sLockScreen = null;
		sContext = null;
	}
	
	/**
	 * @return Application context reference
	 */
	public static Context getContext() {
		return sContext;
	}

	/**
	 * @return {@link Intent} instance for homescreen.
	 */
	public static Intent getHomescreenIntent() {

		if (sHomeIntent == null) {
			sHomeIntent = new Intent(Intent.ACTION_MAIN);
			sHomeIntent.addCategory(Intent.CATEGORY_HOME);
		}

		return sHomeIntent;
	}
	
	/**
	 * @return singleton Instance of AntiTheftSettings
	 */
	public synchronized static AntiTheftSettings getAntiTheftSettings() {
		// Returns null before initialize or after uninitialize; otherwise one instance is created
		// and reused until uninitialize closes it.
		if (sAntiTheftSettings == null && sContext != null) {
			sAntiTheftSettings = new AntiTheftSettings(sContext);
		}
		if (sAntiTheftSettings == null) {
			FsLog.w(LOG_TAG, "getAntiTheftSettings() == null!");
		}
		return sAntiTheftSettings;
	}

	/**
	 * @return singleton instance of PhoneStateManager.
	 */
	public synchronized static PhoneStateManager getAntitheftPhoneStateManager() {
		if (sAntitheftPhoneStateManager == null && sContext != null) {
			sAntitheftPhoneStateManager = new PhoneStateManager();
		}
		if (sAntitheftPhoneStateManager == null) {
			FsLog.w(LOG_TAG, "getAntitheftPhoneStateManager() == null!");
		}
		return sAntitheftPhoneStateManager;
	}

	/**
	 * @return singleton instance of KeyguardStateListener.
	 */
	public synchronized static KeyguardStateListener getKeyguardStateListener() {
		if (sKeyguardStateListener == null && sContext != null){
			sKeyguardStateListener = new KeyguardStateListener();
		}
		if (sKeyguardStateListener == null) {
			FsLog.w(LOG_TAG, "getKeyguardStateListener() == null!");
		}
		return sKeyguardStateListener;
	}

	/**
	 * @return singleton instance of TopMostActivityListener.
	 */
	public synchronized static TopMostActivityListener getTopMostActivityListener() {
        if (sTopMostActivityListener == null && sContext != null){
			sTopMostActivityListener = new TopMostActivityListener();
        }
        if (sTopMostActivityListener == null) {
    		FsLog.w(LOG_TAG, "getTopMostActivityListener() == null!");
        }
        return sTopMostActivityListener;
	}

	/**
	 * Wipes phone. This method starts RemoteAntitheftService with action "com.telteno.antitheft.RemoteAntitheftService.Wipe",
	 * or "com.telteno.antitheft.RemoteAntitheftService.LockAndWipe" if locking is wanted too.
	 */
	public static void wipeDevice(boolean wantLock) {
		// The wipe flag is saved in settings before the service is started; wantLock chooses
		// between the combined lock-and-wipe action and the wipe-only action.
		getAntiTheftSettings().setPhoneWipeEnabled(true);
		Intent i = new Intent(sContext, RemoteAntitheftService.class);
		
        i.setAction(wantLock ?
        		"com.telteno.antitheft.RemoteAntitheftService.LockAndWipe" :
        			"com.telteno.antitheft.RemoteAntitheftService.Wipe");
		sContext.startService(i);
	}

	/**
	 * Locks phone. This method starts RemoteAntitheftService with action "com.telteno.antitheft.RemoteAntitheftService.Lock".
	 */
	public static void lockDevice() {
		Intent i = new Intent(sContext, RemoteAntitheftService.class);
		i.setAction("com.telteno.antitheft.RemoteAntitheftService.Lock");
		sContext.startService(i);
	}

	/**
	 * Locates phone and sends the location by SMS.
	 * 
	 * @param phoneNumber Phone number of incoming locating message.
	 */
	public static void locateDevice(String phoneNumber) {
        LocationFinder locationFinder = new LocationFinder(sContext);
		// The location is computed before sending, and the reply goes to the number that asked for
		// it.
		SmsSender.sendMessage(phoneNumber, locationFinder.getPhoneLocation());
	}

	/**
	 * @return true if the setting was written
	 */
	public static boolean setSystemSettings(String setting, String value) {
		return Settings.System.putString(sContentResolver, setting, value);
	}

	/**
	 * @return value of given setting. True if setting value is "1", false if setting value is anything else
	 */
	public static boolean getSystemSettingsBoolean(String setting) {
		String settings = Settings.System.getString(sContentResolver, setting);
		// A missing setting gives false, and only the exact string "1" gives true, so a value such
		// as "true" reads as false.
		return settings == null ? false : settings.equals(SystemSettingsValue.SETTINGS_ENABLED);
	}

	/**
	 * @return value of a given setting
	 */
	public static String getSystemSettingsString(String setting) {
		return Settings.System.getString(sContentResolver, setting);
	}

	/**
	 * Checks whether IMSI is on the authorized list.
	 * 
	 * @return True if given IMSI is on the authorized list of IMSIs.
	 */
	public static boolean isImsiAuthorized(String imsi) {
		// A null IMSI is rejected without reading settings.
		if (imsi == null) {
			return false;
		}
        ArrayList<String> authorizedImsis = getAntiTheftSettings().getAuthorizedImsiList();
        return authorizedImsis.contains(imsi);
	}

	/**
	 * Disables WiFi and removes configured networks.
	 */
	public static void disableWifi() {
		WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);

		// Nothing happens when WiFi is already off; otherwise the device disconnects, WiFi is
		// turned off, and then every configured network is disabled and removed.
		if (wifiManager.isWifiEnabled()) {
			wifiManager.disconnect();
			wifiManager.setWifiEnabled(false);
			//Remove networks
			List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
			for(WifiConfiguration wifiConfig : networks) {
				wifiManager.disableNetwork(wifiConfig.networkId);
				wifiManager.removeNetwork(wifiConfig.networkId);
			}
		}
	}

	/**
	 * Deletes all APN entries.
	 */
	public static void disableAPN() {
		Uri carriers = Uri.parse(ContentResolverPath.APN_CONTENT_URI_STRING);
		// No selection is given, so every row under the carriers URI is deleted.
		sContentResolver.delete(carriers, null, null);
	}

	/**
	 * Sets activity as preferred for given intent and it's filter.
	 *  
	 * @param activity Activity that is set preferred.
	 * @param intent Intent that is set preferred.
	 * @param filter IntentFilter for given intent that is set preferred.
	 */
	public static void setPreferredActivity(ComponentName activity, Intent intent, IntentFilter filter) {
		PackageManager pm = sContext.getPackageManager();
		//Discard if the activity is disabled
		if (pm.getComponentEnabledSetting(activity) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			int match = 0;
			ComponentName[] set = queryIntentComponentNames(intent);

			//Clear previous preferred activities
			if (set != null) {
				for (int i = 0; i < set.length; i++) {
					ComponentName cn = set[i];
					// Clears preferred activities of every other package that handles the intent,
					// but never this app's own, then registers the given activity as preferred
					// within the full set of handlers.
					if (!cn.getPackageName().equals(sContext.getPackageName())) {
						pm.clearPackagePreferredActivities(cn.getPackageName());
					}
				}
			}

			//Set preferred activity
			if (set != null && set.length != 0) {
				match = IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL;
				pm.addPreferredActivity(filter, match, set, activity);
			}
		}
	}

	/**
	 * Checks whether AntiTheft is ran, lock screen is set and FSMS AntiTheft service is enabled.
	 * 
	 * @return True if AntiTheft can be enabled.
	 */
	public static boolean isRemoteAntiTheftEnabled() {
		return AntiTheft.canRun() && AntiTheft.isLockScreenReady() &&
			AntiTheft.getAntiTheftSettings().getRemoteAntitheftEnabled();
	}

	/**
	 * Checks whether lock screen is set.
	 * 
	 * @return True if phone has auto lock set and pasaword set.
	 */
	public static boolean isLockScreenReady() {
		// True only when the autolock system setting reads "1" and a master password is stored.
		return AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock") && AntiTheft.isPasswordSet();
	}

	/**
	 * @return True if password is set.
	 */
	public static boolean isPasswordSet() {
		String password = AntiTheft.getAntiTheftSettings().getMasterPassword();
		return password != null;
	}

	/**
	 * Checks whether subscription is valid and whether AntiTheft is supported on the device.
	 * 
	 * @return True if Fsms AntiTheft can function.
	 */
	public static boolean canRun() {
		SubscriptionManager subscriptionManager = RuntimeEngine.getSubscriptionManager();
		// With no subscription manager the status is Undefined, so the short-circuit stops before
		// subscriptionManager is used. An Expired status passes only for an anti-theft-only
		// subscription; for example, Expired on a full subscription returns false.
		ServiceState subcriptionStatus = (subscriptionManager != null) ?
				subscriptionManager.getSubscriptionStatus() : ServiceState.Undefined;

		return subcriptionStatus != ServiceState.Undefined &&
			(subscriptionManager.isAntiTheftOnlySubscription() || ServiceState.Expired != subcriptionStatus) &&
			isSupported();
	}

	/**
	 * @return boolean based on whether alert number is set on device or not.
	 */
	public static boolean isSmsAlertNumberSet() {
		return getAntiTheftSettings().getSmsAlertNumber() != null;
	}

	/**
	 * Checks whether AntiTheft is supported on the device.
	 *
	 * @return True if AntiTheft is supported on the device.
	 */
	public static boolean isSupported() {
		if (!sSupported) {
			// Device ID and OS version are joined into one string, and the whole string must match
			// the pattern from resources to count as unsupported.
			String deviceInfo = DeviceInformation.getDeviceId();
			deviceInfo += DeviceInformation.getOperatingSystemVersion();
			String unsupportedDevices = sContext.getResources().getString(R.string.UNSUPPORTED_DEVICE_VERSIONS);
			sSupported = !(deviceInfo.matches(unsupportedDevices));
		}
		return sSupported;
	}

	/**
	 * Enables or disables LockScreenActivity as preferred homescreen.
	 * 
	 * @param enable true to enable LockScreenActivity, false to disable it.
	 */
	public static void setLockScreenEnabled(boolean enable) {
		ComponentName cn = new ComponentName(sContext, LockScreenActivity.class);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MAIN);
		intentFilter.addCategory(Intent.CATEGORY_HOME);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// The component is enabled or disabled before the preferred home is changed. Disabling
		// restores the recorded home only when both its package and its activity name are stored.
		Utility.setComponentEnabled(sContext, cn, enable);
		if (enable) {
			setPreferredActivity(cn, AntiTheft.getHomescreenIntent(), intentFilter);
		} else {
			AntiTheftSettings settings = AntiTheft.getAntiTheftSettings();
			if (settings.getPresetHomescreenPackage() != null && settings.getPresetHomescreen() != null) {
				String presetPackage = settings.getPresetHomescreenPackage();
				String presetActivity = settings.getPresetHomescreen();
				ComponentName defaultHomeScreen = new ComponentName(presetPackage, presetActivity);
				setPreferredActivity(defaultHomeScreen, getHomescreenIntent(), intentFilter);
			}
		}
	}

	/**
	 * @return True if phone is wiping (wiping phone takes some time to execute).
	 */
	public static boolean getIsWiping() {
		boolean isWiping = false;
		try {
			// If the thread is interrupted while waiting, the permit was never taken, so nothing
			// needs releasing and false is returned.
			AntiTheft.sSemaphore.acquire();
			isWiping = sIsWiping;
			AntiTheft.sSemaphore.release();
		} catch (InterruptedException e) {
			FsLog.e(LOG_TAG, e.getMessage());
		}
		return isWiping;
	}

	/**
	 * Sets isWiping value
	 * 
	 * @param b isWiping value to set. 
	 */
	public static void setIsWiping(boolean b) {
		try {
			AntiTheft.sSemaphore.acquire();
			sIsWiping = b;
			AntiTheft.sSemaphore.release();
		} catch (InterruptedException e) {
			FsLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * @return True if phone is locking (locking phone takes some time to execute).
	 */
	public static boolean getIsLocking() {
		boolean isLocking = false;
		try {
			AntiTheft.sSemaphore.acquire();
			isLocking = sIsLocking;
			AntiTheft.sSemaphore.release();
		} catch (InterruptedException e) {
			FsLog.e(LOG_TAG, e.getMessage());
		}
		return isLocking;
	}

	/**
	 * Sets isLocking value.
	 * 
	 * @param b isLocking value to set. 
	 */
	public static void setIsLocking(boolean b) {
		try {
			AntiTheft.sSemaphore.acquire();
			sIsLocking = b;
			AntiTheft.sSemaphore.release();
		} catch (InterruptedException e) {
			FsLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * @return True if phone state is off-hook.
	 */
	public static boolean getIsPhoneCalling() {
		// Unlike the wiping and locking flags, this flag is read and written without the
		// semaphore.
		return sIsPhoneCalling;
	}

	/**
	 * Sets isPhoneCalling value.
	 * 
	 * @param b isPhoneCalling value to set. 
	 */
	public static void setIsPhoneCalling(boolean b) {
		sIsPhoneCalling = b;
	}

	/**
	 * @return A {@link View} that is locking screen.
	 */
	public static View getLockScreen() {
		// The view is inflated once. On later calls it is detached from any previous parent,
		// because a View can have only one parent and is about to be attached again. The banner is
		// chosen again on every call from the subscription type.
		if (sLockScreen == null) {
			LayoutInflater inflater = LayoutInflater.from(sContext);
			sLockScreen = inflater.inflate(R.layout.fsms_antitheft_lock_screen, null);
		} else {
			ViewGroup parent = (ViewGroup) sLockScreen.getParent();
			if (parent != null) {
				parent.removeView(sLockScreen);
			}
		}
		ImageView BannerImageView = (ImageView) sLockScreen.findViewById(R.id.BANNER_TITLE_IMAGE_VIEW);
		if (RuntimeEngine.getSubscriptionManager().isAntiTheftOnlySubscription()) {
			BannerImageView.setImageResource(R.drawable.fsms_antitheft_banner_title);
		}
		else {
			BannerImageView.setImageResource(R.drawable.fsms_banner_title);
		}
		
		return sLockScreen;
	}

	/**
	 * Returns list of available home activities.
	 *
	 * @param intent
	 * @return List of components
	 */
	private static ComponentName[] queryIntentComponentNames(Intent intent) {
		// Returns null, never an empty array, when there is no context, no result list or no
		// matching activity; MATCH_DEFAULT_ONLY limits results to activities that accept the
		// default category.
		if (sContext == null) {
			FsLog.e(LOG_TAG, "Context is null!!");
			return null;
		}

		PackageManager packageManager = sContext.getPackageManager();
		List<ResolveInfo> resolveInfoList =
				packageManager.queryIntentActivities(
						intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfoList == null) {
			FsLog.e(LOG_TAG, "Resolve info list is null!!");
			return null;
		} else {
			FsLog.d(LOG_TAG, "Found " + resolveInfoList.size() + " home activities.");
		}

		List<ComponentName> componentNameList = new LinkedList<ComponentName>();
		for (int i = 0; i < resolveInfoList.size(); i++) {
			ResolveInfo resolveInfo = resolveInfoList.get(i);

			String packageName = resolveInfo.activityInfo.packageName;
			if (resolveInfo == null) {
				FsLog.e(LOG_TAG, "Resolve info is null!!");
				continue;
			}

			componentNameList.add(
					new ComponentName(
							packageName, resolveInfo.activityInfo.name));

			FsLog.d(LOG_TAG, resolveInfo.activityInfo.toString());
		}

		if (componentNameList.size() == 0) {
			return null;
		}

		ComponentName[] componentNames = new ComponentName[componentNameList.size()];
		componentNameList.toArray(componentNames);

		return componentNames;
	}

	/**
	 * Stores the default Android homescreen in settings if one is not set.
	 */
	private static void setPresetHomescreen() {
		PackageManager pm = sContext.getPackageManager();
		AntiTheftSettings settings = AntiTheft.getAntiTheftSettings();
		// Records the home activity only the first time, so later initialize calls keep the
		// original home even after LockScreenActivity has been made the preferred one.
		if (settings.getPresetHomescreen() == null) {
			ResolveInfo info = pm.resolveActivity(AntiTheft.getHomescreenIntent(), PackageManager.MATCH_DEFAULT_ONLY);
			settings.setPresetHomescreen(info.activityInfo.name);
			settings.setPresetHomescreenPackage(info.activityInfo.packageName);
		}
	}

}
