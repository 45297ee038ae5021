package com.telteno.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.common.FsLog;

/**
 * Access to NetworkStatus services.
 * 
 * @note NetworkStatus is used for finding out if there is available
 *       network/Internet connection and by starting/stopping NetworkMonitor
 *       also watching changes on connection state.
 */
public class NetworkStatus {

    /** Enumerations for network reservations. */
    public class NetworkUsageType {

        /** Activation related network requests. */
        public static final int ACTIVATION = 101;

        /** Browsing protection related network requests. */
        public static final int BROWSING_PROTECTION = 102;

        /** Manual update related network requests. */
        public static final int MANUAL_UPDATE = 103;

        /** Automatic update related network requests. */
        public static final int AUTOMATIC_UPDATE = 104;

        /** Subscription check related network requests. */
        public static final int SUBSCRIPTION_CHECK = 105;
    }

    /** Possible result values for each requester. */
    public static final int NO_CONNECTIVITY = 0;
    public static final int CONNECTION_AVAILABLE = 1;
    public static final int BLOCKED_BY_SETTING = 2;
    public static final int ROAMING = 4;

    /**
     * Used by requester for asking connection state. Calculates connection
     * status and returns it.
     * 
     * @ingroup NetworkStatus
     * 
     * @param applicationContext
     *            Together with requestInfo used to get connectivity status.
     * @param requestInfo
     *            Describes what needs to be checked.
     * 
     * @return Connection state, value is either NO_CONNECTIVITY,
     *         CONNECTION_AVAILABLE or BLOCKED_BY_SETTING.
     */
    public static int getConnectionStatusFor(Context applicationContext, int requestInfo) {
        // Get system connection status.
        int status = getConnectionStatus(applicationContext);
        int result = NO_CONNECTIVITY;

        ApplicationSettings appSettings = RuntimeEngine.getApplicationSettings();
        // Calculate status.
        if (appSettings != null) {
            // Is update not allowed?
            if ((requestInfo == NetworkUsageType.AUTOMATIC_UPDATE) && (appSettings.getAutomaticUpdateType() == ApplicationSettings.AutomaticUpdateType.NEVER)) {
                result = BLOCKED_BY_SETTING;
            }
            // Some kind of connection.
            else if ((status == CONNECTION_AVAILABLE) || (status == NO_CONNECTIVITY)) {
                // Direct copy.
                result = status;
            }
            // Calculate for roaming.
            else if (status == ROAMING) {

                switch (requestInfo) {
                case NetworkUsageType.ACTIVATION:
                    result = CONNECTION_AVAILABLE;
                    break;

                case NetworkUsageType.AUTOMATIC_UPDATE:
                case NetworkUsageType.SUBSCRIPTION_CHECK:
                    // Handled as single case.
                    if (appSettings.getAutomaticUpdateType() == ApplicationSettings.AutomaticUpdateType.ALL_OPERATORS)
                        result = CONNECTION_AVAILABLE;
                    else
                        result = BLOCKED_BY_SETTING;
                    break;

                case NetworkUsageType.MANUAL_UPDATE:
                    result = CONNECTION_AVAILABLE;
                    break;

                case NetworkUsageType.BROWSING_PROTECTION:
                    if (appSettings.getNetworkToUse() == ApplicationSettings.NetworkToUseType.ALL_OPERATORS)
                        result = CONNECTION_AVAILABLE;
                    else
                        result = BLOCKED_BY_SETTING;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Start monitoring network status changes.
     * 
     * @ingroup NetworkStatus
     * 
     * @param applicationContext
     *            Used application context.
     */
    public synchronized boolean startMonitorStateChanges(Context applicationContext, NetworkStateChangeReceiver monitor) {
        boolean result = false;

        if (mNetworkStateChangeReceiver == null) {
            mNetworkStateChangeReceiver = monitor;

            // Register receiver which will act the network state changes.
            applicationContext.registerReceiver(mNetworkStateChangeReceiver, mNetworkStateChangedFilter);

            result = true;
        }

        return result;
    }

    /**
     * Stop monitoring network status changes.
     * 
     * @ingroup NetworkStatus
     * 
     * @param applicationContext
     *            Used application context.
     */
    public synchronized boolean stopMonitorStateChanges(Context applicationContext) {
        boolean result = false;

        if (mNetworkStateChangeReceiver != null) {
            // Unregister mobile state changed receiver.
            applicationContext.unregisterReceiver(mNetworkStateChangeReceiver);
            mNetworkStateChangeReceiver = null;

            result = true;
        }

        return result;
    }

    /**
     * Is network connection state currently monitored?
     * 
     * @ingroup NetworkStatus
     * 
     * @result <code>true</code> if it is, <code>false</code> if it is not.
     */
    public synchronized boolean isMonitoring() {
        return (mNetworkStateChangeReceiver != null) ? true : false;
    }

    // System service internal
    /**
     * Constructor which initializes filter.
     */
    public NetworkStatus() {
        super();
        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    // Get network connection status.
    public static int getConnectionStatus(Context applicationContext) {
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        int result = NO_CONNECTIVITY;

        // A device without wifi or without a mobile radio has no info for that type.
        if (wi != null && wi.isConnected()) {
            FsLog.i(LOG_TAG, "Wifi Connection Available.");
            result = CONNECTION_AVAILABLE;
        } else if (mo != null && mo.isConnected()) {
            if (mo.isRoaming()) {
                FsLog.i(LOG_TAG, "Roaming Mobile Connection Available.");
                result = ROAMING;
            } else {
                FsLog.i(LOG_TAG, "Mobile Connection Available.");
                result = CONNECTION_AVAILABLE;
            }
        } else {
            FsLog.i(LOG_TAG, "No connection available.");
        }

        return result;
    }

    // Private variables of this class.
    private IntentFilter            mNetworkStateChangedFilter  = null;
    private NetworkStateChangeReceiver mNetworkStateChangeReceiver = null;

    // For logging.
    private final static String     LOG_TAG                     = "NetworkStatus";
}
