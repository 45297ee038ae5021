/*
 * Runs a background update cycle as an Android service. The static startService helper launches it
 * with a service type in the intent extras. onStart checks the network, the activation state and
 * SIM readiness, starts the shared Updater, and always schedules the next run. Progress callbacks
 * arrive through onUpdateProgress: the new-software step records download details, and the
 * activation-complete step posts subscription and software notifications and then stops the
 * service. When the updater does not start, the software notification check runs at once and the
 * service stops itself. A static running flag, set in onCreate and cleared in onDestroy, blocks
 * further start requests while an instance exists.
 */
package com.telteno.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telteno.antitheft.receiver.OnSimStateChangedReceiver;
import com.telteno.browser.R;
import com.telteno.common.DateUtils;
import com.telteno.common.FsLog;
import com.telteno.common.NotificationHandler;
import com.telteno.common.SoftwareUpdatePackageUtility;

import java.util.Date;

/**
 * Service for running {@link Updater} in separate background thread.
 */
public class UpdaterService extends Service implements Updater.OnUpdateProgressListener {
	
	/**
	 * Log tag constant.
	 */
	private static final String LOG_TAG = "UpdaterService";
	
	/**
	 * Delay before the next update attempt when the SIM card is not ready.
	 */
	private static int RETRY_IN_FIFTEEN_MINUTES = 15 * 60 * 1000;
	
	/**
	 * Software update pending request code
	 */
	private static final int INSTALL_SOFTWARE_UPDATE_REQUEST_CODE = 3001;

	/**
	 * Defines the Intent action for starting the UpdaterService
	 */
	private static final String UPDATER_SERVICE_ACTION = "com.telteno.core.UpdaterService";
	
	/**
	 * Running status for the service.
	 * @see UpdaterService#isRunning()
	 */
	private static boolean sIsRunning = false;
	
	/**
	 * Key for identifying the service type from intent.
	 */
	private static final String SERVICE_TYPE = "SERVICE_TYPE";
	
	/**
	 * Represents the type of the service.
	 *
	 */
	public class ServiceType {
		/**
		 * Value for checking the subscription only.
		 */
		public static final int SUBSCRIPTION_CHECK = 2;
		
		/**
		 * Value for performing the automatic update.
		 */
		public static final int AUTOMATIC_UPDATE = 1;
		
		/**
		 * Default value.
		 */
		public static final int DEFAULT = 0;
	};
	
	/**
	 * Starts the UpdaterService with the correct service type.
	 * @param context Context for starting the service.
	 * @param serviceType Type of the service to start
	 */
	public static synchronized void startService(Context context, int serviceType) {
		// A null context is ignored silently. An anti-theft-only subscription never gets a
		// subscription-check run. Any other request is dropped while an instance is already alive,
		// so a run in progress is not restarted.
		if (context != null) {
			if (RuntimeEngine.getSubscriptionManager().isAntiTheftOnlySubscription() &&
					serviceType == ServiceType.SUBSCRIPTION_CHECK) {
				return;
			} else if (!isRunning()) {
				FsLog.d(LOG_TAG, "Starting ...");
				
				Intent serviceIntent = new Intent(context, UpdaterService.class);
				serviceIntent.setAction(UPDATER_SERVICE_ACTION);
				// The type travels as an int extra under SERVICE_TYPE, and onStart reads it back,
				// falling back to DEFAULT when the extra is absent.
				serviceIntent.putExtra(SERVICE_TYPE, serviceType);

				context.startService(serviceIntent);
			}
		}		
	}
	
	/**
	 * Type of the current run, copied from the start intent. AUTOMATIC_UPDATE selects a different
	 * network-status query in startUpdater.
	 */
	private int mServiceType = ServiceType.DEFAULT;
	
	private NotificationHandler mNotificationHandler = null;
	
	/**
	 * Start id of the latest onStart, passed to stopSelf(int) so that a stop request only ends the
	 * service if no newer start has arrived since.
	 */
	private int mStartId = 0;
	
	/**
	 * Whether a downloaded software package is waiting to be installed. It is seeded in onStart
	 * and may be cleared by checkSoftwareUpdateDownload.
	 */
	private boolean mUpdatePackagePendingInstallation = false;
	/**
	 * Set when the updater reports software and automatic updates are not NEVER. Together with the
	 * size and version fields it feeds the download-available notification.
	 */
	private boolean mIsSoftwareUpdateDownloadAvailable = false;
	private int mSoftwareFileSize = 0;
	private String mSoftwareVersion = "";
	
	/**
	 * Outcome codes of startUpdater; onStart uses them to choose the retry delay and whether to
	 * stop immediately.
	 */
	private class StartUpdaterStatus {
		public static final int NETWORK_CONNECTION_UNAVAILABLE = 0;
		public static final int SIM_CARD_NOT_READY = 1;
		public static final int START_UPDATER_SUCCESSFUL = 2;
		public static final int START_UPDATER_FAILED = 3;
	};
	
	/**
	 * One time call when service instance is created.
	 */
	@Override
	public void onCreate() {
		UpdaterService.sIsRunning = true;
	}
	
	/**
	 * Called each time when the service is started.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		FsLog.d(LOG_TAG, "onStart() In");
		
		RuntimeEngine.exitIfStorageLow();
		
		if (UpdaterService.sIsRunning) {
			super.onStart(intent, startId);
			
			// getIntExtra returns DEFAULT when the intent carries no SERVICE_TYPE extra, for
			// example when the service was started without the static helper; a sticky restart
			// brings no intent at all and also runs as DEFAULT.
			mServiceType = (intent != null) ? intent.getIntExtra(SERVICE_TYPE, ServiceType.DEFAULT) : ServiceType.DEFAULT;
			
			mNotificationHandler = new NotificationHandler(this);
			mStartId = startId;
			
			// Read before the updater starts so that checkSoftwareUpdateDownload can weigh the
			// pending package against a newly reported version.
			mUpdatePackagePendingInstallation = SoftwareUpdatePackageUtility.isSoftwareUpdatePackagePendingInstallation(this);
			
			int startUpdaterStatus = startUpdater();
			
			UpdateScheduler updateScheduler = RuntimeEngine.getUpdateScheduler();		
			
			// A SIM card that is not ready reschedules the next attempt in 15 * 60 * 1000 = 900000
			// ms. Every other outcome, including failures and no network, uses the scheduler's
			// default interval.
			if (startUpdaterStatus == StartUpdaterStatus.SIM_CARD_NOT_READY) {
				
				//Retry after 15 Minutes
				updateScheduler.scheduleNext(RETRY_IN_FIFTEEN_MINUTES);
				 
			} else {
				updateScheduler.scheduleNext();
			}			
			
			// On success the service stays alive until the updater reports step 6, which notifies
			// and stops it. Otherwise only the software status is reported, using whatever was
			// recorded so far, and the service stops here.
			if (startUpdaterStatus != StartUpdaterStatus.START_UPDATER_SUCCESSFUL) {
				checkSoftwareUpdateStatusAndNotifyUser();
				stopSelf(mStartId);
			}
			
			FsLog.d(LOG_TAG, "onStart() Out");		
		}
	}
	
	/**
	 * Called when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		UpdaterService.sIsRunning = false;
		// Detaches from the shared Updater so that later progress callbacks no longer reach this
		// destroyed service.
		Updater updater = RuntimeEngine.getUpdater();
		if (updater != null) {
			updater.removeUpdateProgressListener(this);
		}
	}
	
	/**
	 * Method for binding service.
	 * The UpdaterService doesn't support this method (returns null).
	 * @param intent Intent to bind with.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns the current running status of the UpdaterService.
	 * @return true if updater service running; otherwise false. 
	 */
	public static synchronized boolean isRunning() {
		return UpdaterService.sIsRunning;
	}
	
	/**
	 * Implements the {@link Updater.OnUpdateProgressListener#onUpdateProgress(int, Object)}
	 * callback method.
	 */
	@Override
	public void onUpdateProgress(int progressStep, Object data) {
		switch(progressStep) {
			
			// New software available
			case UpdaterProgressMessage.NEW_SOFTWARE_AVAILABLE:
				
				// Any payload other than UpdaterSoftwareAvailable is ignored for this step.
				if (data instanceof UpdaterThread.UpdaterSoftwareAvailable) {
					UpdaterThread.UpdaterSoftwareAvailable softwareData = (UpdaterThread.UpdaterSoftwareAvailable)data;

					checkSoftwareUpdateDownload(softwareData);

					// The service never asks for the download itself: it always answers false and
					// only keeps the details for a notification.
					softwareData.setDownloadAction(false);
				}
				break;
			
			// Activation complete
			case UpdaterProgressMessage.ACTIVATION_COMPLETE:
				// Earlier notifications are cleared first so only the current subscription and
				// software status remain visible.
				mNotificationHandler.removeAllNotifications();
				checkSubscriptionStatusAndNotifyUser();
				checkSoftwareUpdateStatusAndNotifyUser();
				stopSelf(mStartId);
				break;
				
			default:
				// Intentionally left blank
				break;
		}
	}
	
	private int startUpdater() {
		int networkStatus;
		
		// Automatic runs and all other types query NetworkStatus with different arguments. The
		// result is then read as 1 for available, and 0 or 2 for unavailable.
		if (mServiceType == ServiceType.AUTOMATIC_UPDATE) {
			networkStatus = NetworkStatus.getConnectionStatusFor(this, NetworkStatus.NetworkUsageType.AUTOMATIC_UPDATE);
		} else {
			networkStatus = NetworkStatus.getConnectionStatusFor(this, NetworkStatus.NetworkUsageType.SUBSCRIPTION_CHECK);
		}
		
		ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
		
		int startUpdaterStatus = StartUpdaterStatus.START_UPDATER_FAILED;
		
		// With no settings the result stays START_UPDATER_FAILED and nothing is marked pending.
		if (settings != null) {
			switch (networkStatus) {
				// Network available
				case NetworkStatus.CONNECTION_AVAILABLE: {
				
					// Undefined is kept when there is no subscription manager, which is then
					// handled like a client that is not activated.
					ServiceState serviceState = ServiceState.Undefined;

					SubscriptionManager subcriptionManager = RuntimeEngine.getSubscriptionManager();
					
					if (subcriptionManager != null) {
						serviceState = subcriptionManager.getSubscriptionStatus();
					}
					
					if(serviceState != ServiceState.Undefined) {

						// This check comes before the listener is added, so returning
						// SIM_CARD_NOT_READY leaves no listener registered.
						if(!OnSimStateChangedReceiver.isSimStateReadyIntentBroadcasted(UpdaterService.this)) {
							
							FsLog.e(LOG_TAG, "Sim is not ready");
							
							// Update is pending because of SIM card is not ready.
							startUpdaterStatus = StartUpdaterStatus.SIM_CARD_NOT_READY;
							return startUpdaterStatus;
						}
						
						Updater updater = RuntimeEngine.getUpdater();
						
						if(updater != null) {
							
							// The Handler takes the updater as its callback and binds to the
							// current thread's looper, so messages posted to it are handled by the
							// Updater.
							final Handler handler = new Handler(updater);
							// Registered before start so that no early progress step is missed;
							// onDestroy removes it.
							updater.addUpdateProgressListener(UpdaterService.this);
							
							// The fifth argument is false here, as in UpdaterTest's update test,
							// while its activation test passes true.
							int updaterRetCode = updater.start(this, handler, settings.getSubscriptionNumber(), null, false, null);
							
							if(updaterRetCode != Updater.StartUpdateStatus.UPDATE_STARTED) {
				
								// A return other than UPDATE_STARTED leaves the listener registered
								// and the status FAILED, so onStart stops the service.
								FsLog.e(LOG_TAG, "Failed to start Updater");
							
							} else {
								
								startUpdaterStatus = StartUpdaterStatus.START_UPDATER_SUCCESSFUL;
							}
							
						} else {
							FsLog.e(LOG_TAG, "Failed to create updater instance");
		
						}
						
					} else {
						FsLog.e(LOG_TAG, "Client is not activated");
					}
					break;
				}
				
				case NetworkStatus.NO_CONNECTIVITY:
				case NetworkStatus.BLOCKED_BY_SETTING:
					// Update is pending because of no network
					settings.setUpdatePending(true);
					startUpdaterStatus = StartUpdaterStatus.NETWORK_CONNECTION_UNAVAILABLE;
					break;
				
				// An unknown status also marks the update pending but returns FAILED; onStart
				// treats that the same as no network.
				default:
					settings.setUpdatePending(true);
					FsLog.e(LOG_TAG, "Unknown network status.");
					break;
			}
		}
		
		return startUpdaterStatus;
	}
	
	private void checkSoftwareUpdateDownload(UpdaterThread.UpdaterSoftwareAvailable data) {
		boolean autoDownload = false;
		
		// autoDownload becomes true only when a package is already pending and compareVersion on
		// the reported version returns zero or more. That suppresses the download notice and keeps
		// the pending-installation notice.
		if(mUpdatePackagePendingInstallation && (SoftwareUpdatePackageUtility.compareVersion(data.getSoftwareVersion()) >= 0)) {
			autoDownload = true;
		}
		
		ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
		
		if((applicationSettings != null)
				&& (applicationSettings.getAutomaticUpdateType() != ApplicationSettings.AutomaticUpdateType.NEVER)
				&& !autoDownload) {
			
			// Send notification for Software update download is available.
			mIsSoftwareUpdateDownloadAvailable = true;
			
			// Stored for the notification, which shows the size divided by 1024 using integer
			// division; for example 2621440 becomes 2560.
			mSoftwareFileSize = data.getSoftwareFileSize();
			mSoftwareVersion = data.getSoftwareVersion();
			
			// Reached only when autoDownload is false, so any stored package gives way to the
			// newly reported version.
			if(SoftwareUpdatePackageUtility.isSoftwareUpdatePackageAvailable()) {
				// Delete Software package because it is outdated
				SoftwareUpdatePackageUtility.deleteSoftwareUpdatePackage();
			}
		}
		
		// The pending flag survives only when the comparison above kept it. Otherwise the later
		// notification check falls through to the download-available notice.
		mUpdatePackagePendingInstallation = autoDownload;
	}
	
	private void checkSubscriptionStatusAndNotifyUser() {
		SubscriptionManager subscriptionManager = RuntimeEngine.getSubscriptionManager();
		
		if (subscriptionManager != null) {
			// The status picks which notification to post, and the date gives the days remaining.
			ExpirationInfo info = subscriptionManager.getExpirationInfo();
			ExpirationInfo.Status status = info.getStatus();
			Date expirationDate = info.getDate();
			
			Date currentDate = new Date();
			
			// Milliseconds per day
			double daysLeft = DateUtils.subtract(expirationDate, currentDate).getPrecise(86400000);
			
			// Days left are rounded to the nearest whole day and floored at zero. For example, 2.6
			// days becomes 3, and an expiry 1.2 days ago gives -1 and then 0.
			long roundedDaysLeft = Math.round(daysLeft);
			long daysOfSubscriptionLeft = Math.max(roundedDaysLeft, 0);
			
			// Statuses other than the three listed post nothing.
			switch(status) {
			
				case ExpiresSoon:
				case ExpiresVerySoon:
					// Subscription expires soon
					mNotificationHandler.showNotification(1, daysOfSubscriptionLeft);
					break;
				case Expired:
					// Builds whose IS_COMBO_SERVICE_BUILD resource is true never show the expired
					// notification.
					if(!getResources().getBoolean(R.bool.IS_COMBO_SERVICE_BUILD)){
					// Subscription expired
					mNotificationHandler.showNotification(0);
					}
					break;
			}
		}
	}
	
	private void checkSoftwareUpdateStatusAndNotifyUser() {
		
		// The pending-installation notice takes priority. The download notice shows only when no
		// package is waiting, and with neither flag set nothing is shown.
		if(mUpdatePackagePendingInstallation) {
			// Software update pending installation
			mNotificationHandler.showNotification(
					NotificationHandler.NotificationType.SOFTWARE_UPDATE_IS_PENDING_INSTALLATION,
					SoftwareUpdatePackageUtility.getSoftwareUpdatePackageVersion());
		} else if(mIsSoftwareUpdateDownloadAvailable) {
			// Software update download available
			mNotificationHandler.showNotification(
					NotificationHandler.NotificationType.SOFTWARE_UPDATE_IS_AVAILABLE,
					mSoftwareVersion, (mSoftwareFileSize / 1024));
		}
	}
}
