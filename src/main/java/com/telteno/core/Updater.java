/*
 * Runs and reports one update or product activation at a time on a separate UpdaterThread. It also
 * saves the outcome into the application settings. start() stores the run parameters, builds
 * connection and client info, and launches the thread. The thread's progress then comes back as
 * Messages through handleMessage(). That method fans each step out to progress listeners and
 * records it in mCurrentState. On ACTIVATION_COMPLETE it writes the server results to the settings
 * and releases the thread. Run-state listeners are told about a start and about the finish. The
 * object's monitor guards mUpdaterThread, which is the single source of truth for whether an
 * update is running.
 */
package com.telteno.core;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Message;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.R;
import com.telteno.common.DateUtils;
import com.telteno.common.FsLog;
import com.telteno.common.MspErrorCode;
import com.telteno.common.MspUpdateServerAddress;
import com.telteno.common.TimeSpan;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Updater service: provides controlling of the Updater, including starting/stopping an update, checking
 *                  whether updater is running or not, notifying changes about update run state and
 *                  update progress.
 *
 */
public class Updater implements Handler.Callback
{
    /**
     * Updater class logging TAG string
     */
    private static final String LOG_TAG = "Updater";
    
    /**
     * Number of seconds in one day ( 24 * 60 * 60 = 86400 )
     */
    private static final int SECONDS_IN_ONE_DAY = 86400;
    
    /**
     * Time span up to the last second of the day
     */
    private static final TimeSpan TOTAL_SECONDS_TO_LAST_SECOND_OF_THE_DAY = new TimeSpan(1000, SECONDS_IN_ONE_DAY - 1L);
    
    /**
     * Android Context instance representing the environment in which the application is running. 
     */
    private Context mContext = null;
    
    /**
     * UpdaterThread instance to perform subscription activation and regular updates in a separated thread. 
     */
    private UpdaterThread mUpdaterThread = null;
    
    /**
     * Boolean controlling flag indicating whether the current started update is a Product Activation or not.
     */
    private boolean mIsActivation = false;
    
    /**
     * Boolean flag indicating whether the product activation is done or not.
     */
    private boolean mActivationDone = false;
    
    /**
     * String containing path of the file which used to perform Product Activation. 
     */
    private String mActivationFilePath = null;
    
    /**
     * String containing IMSI number of the current device. 
     */
    private String mImsi = null;
    
    /**
     * Current status and info about Updater when this information was last updated.
     */
    private UpdaterState mCurrentState = new UpdaterState(UpdaterProgressMessage.RESET_PROGRESS, null);
    
    /**
     * List of UpdateRunStateChanged listeners.
     */
    private LinkedList<OnUpdateRunStateChangedListener> mUpdateRunStateChangedListenerList = null;
    
    /**
     * List of UpdateProgress listeners.
     */
    private LinkedList<OnUpdateProgressListener> mUpdateProgressListenerList = null;
    
    /**
     * Adds a listener to Update Progress notification.
     */
    public boolean addUpdateProgressListener(OnUpdateProgressListener listener)
    {
        // Stays false when the listener is null, the list was cleared by finalize(), or the
        // listener is already registered, so each listener appears at most once.
        boolean added = false;
        
        if(listener != null && mUpdateProgressListenerList != null)
        {
            // The list's own monitor is held, so this cannot race with notifyUpdateProgress()
            // iterating the list or with the NEW_SOFTWARE_AVAILABLE empty-list check.
            synchronized(mUpdateProgressListenerList)
            {
                if(mUpdateProgressListenerList.contains(listener) == false)
                {
                    // add() on a LinkedList returns true, so a new registration reports true.
                    added = mUpdateProgressListenerList.add(listener);
                }
            }
        }
        
        return added;
    }
    
    
    
    /**
     * Removes a listener from Update Progress notification.
     */
    public boolean removeUpdateProgressListener(OnUpdateProgressListener listener)
    {
        // Returns false for null, an unregistered listener, or a list already cleared by
        // finalize().
        boolean removed = false;
        
        if(listener != null && mUpdateProgressListenerList != null)
        {
            synchronized(mUpdateProgressListenerList)
            {
                if(mUpdateProgressListenerList.contains(listener) == true)
                {
                    removed = mUpdateProgressListenerList.remove(listener);
                }
            }
        }
        
        return removed;
    }
    
    
    /**
     * Adds a listener to UpdateRunStateChange notification.
     */
    public boolean addUpdateRunStateChangedListener(OnUpdateRunStateChangedListener listener)
    {
        // Mirrors addUpdateProgressListener() for the run-state list, including duplicate
        // rejection and the null-list guard.
        boolean added = false;
        
        if(listener != null && mUpdateRunStateChangedListenerList != null)
        {
            // doOnUpdateRunStateChanged() iterates this list while holding the Updater's monitor,
            // not the list's, so these two locks do not exclude each other.
            synchronized(mUpdateRunStateChangedListenerList)
            {
                if(mUpdateRunStateChangedListenerList.contains(listener) == false)
                {
                    added = mUpdateRunStateChangedListenerList.add(listener);
                }
            }
        }
        
        return added;
    }
    
    
    /**
     * Removes a listener from UpdateRunStateChange notification.
     */
    public boolean removeUpdateRunStateChangedListener(OnUpdateRunStateChangedListener listener)
    {
        // Returns true only when the listener was registered and has now been removed.
        boolean removed = false;
        
        if (listener != null && mUpdateRunStateChangedListenerList != null)
        {
            synchronized(mUpdateRunStateChangedListenerList)
            {
                if(mUpdateRunStateChangedListenerList.contains(listener) == true)
                {
                    removed = mUpdateRunStateChangedListenerList.remove(listener);
                }
            }
        }
        
        return removed;
    }
    
    /**
     * Synchronized method to check the current state of Updater thread.
     * 
     * @return <code>true</code> in case Updater thread is being active and running in some other thread;
     *         <code>false</code> otherwise.
     */
    public boolean isRunning()
    {
        // start() and abort() call this while already holding the same monitor; Java monitors are
        // reentrant, so the nested lock does not block them.
        synchronized(this)
        {
            // A non-null thread means running. The field is cleared only by waitCompletion(), by
            // the ACTIVATION_COMPLETE branch of handleMessage(), or by finalize().
            return ((mUpdaterThread != null) ? true : false);
        }
    }
    
    /**
     * Gets current updater state.
     * 
     * @return UpdaterState instance representing the last status and info about Updater when this information was set.
     */
    public UpdaterState getUpdaterState()
    {
        // Returns the live object, not a copy. notifyUpdateProgress() mutates it under its own
        // lock, and start() replaces it with a fresh instance for each run.
        return mCurrentState;
    }
    
    /**
     * Current state of the Updater.
     */
    public class UpdaterState
    {
        /**
         * Current phase of the updater.
         */
        private int mPhase = UpdaterProgressMessage.RESET_PROGRESS;
        
        /**
         * Data object for updater phase.
         */
        private Object mPhaseData = null;
        
        /**
         * Constructs a new object with the given phase and data.
         */
        public UpdaterState(int phase, Object data)
        {
            // The phase is one of the UpdaterProgressMessage values. The data is whatever object
            // came with that message, or null for the plain phases.
            mPhase = phase;
            mPhaseData = data;
        }
        
        /**
         * Gets the current state phase of the updater.
         */
        public int getPhase()
        {
            return mPhase;
        }
        
        /**
         * Sets current phase of the updater.
         */
        public void setPhase(int phase)
        {
            mPhase = phase;
        }
        
        /**
         * Gets the associated phase data of the updater.
         */
        public Object getPhaseData()
        {
            return mPhaseData;
        }
        
        /**
         * Sets associated phase data of the updater.
         */
        public void setPhaseData(Object data)
        {
            mPhaseData = data;
        }
    }
    
    /**
     * Allowed status for updater.
     */
    public class StartUpdateStatus
    {
        /**
         * Invalid parameters for updater, like empty Context, null Handler...
         */
        public static final int INVALID_PARAMETERS = 0;
        
        /**
         * Current updater being ongoing with other request.
         */
        public static final int UPDATE_IS_ONGOING = 1;
        
        /**
         * Status means update has started without any problems.
         */
        public static final int UPDATE_STARTED = 2;
    }
    
    /**
     * Allowed client type string for product activation.
     */
    public class ClientType
    {
        /**
         * The client is a standard full suite.
         */
        public static final String FULL_SUITE = "0";
        
        /**
         * The client is a combo service.
         */
        public static final String COMBO_SERVICE = "1";
    }
    
    /**
     * Interface definition for a listener to Update Progress notification.
     */
    public interface OnUpdateProgressListener
    {
        /**
         * Event notification for Update Progress.
         */
        void onUpdateProgress(int updaterProgress, Object extendedData);
    }
    
    /**
     * Interface definition for a listener to UpdateRunStateChange notification.
     */
    public interface OnUpdateRunStateChangedListener
    {
        /**
         * Event notification for UpdateRunStateChange.
         */
        void onUpdateRunStateChanged(boolean isRunning);
    }
    
    
    /**
     * Public constructor for Updater. It creates the lists of listeners for UpdateProgress and UpdaterRunStateChanged
     * notifications.
     */
    public Updater()
    {
        // Both lists exist from construction, so the null checks elsewhere only matter after
        // finalize() has cleared them.
        mUpdateRunStateChangedListenerList = new LinkedList<OnUpdateRunStateChangedListener>();
        mUpdateProgressListenerList = new LinkedList<OnUpdateProgressListener>();
    }
    
    /**
     * Starts update (subscription activation or regular updates when subscription has been activated).
     * 
     * @param context Representing the environment in which the application is running. 
     * 
     * @param updaterThreadHandler Updaters Handler to processing messages on a given Looper's thread.
     * 
     * @param number Value of subscription number.
     * 
     * @param longNumber Value of long subscription number.
     * 
     * @param isActivation Parameter indicating whether the update is activation or not.
     * 
     * @param activationFilePath Path of the file which used to perform Product Activation.
     * 
     * @return Status of started the update. Allowed values are:
     *             - {@link StartUpdateStatus#UPDATE_IS_ONGOING}:  in case of Current updater being ongoing with other request.
     *             - {@link StartUpdateStatus#UPDATE_STARTED}:     when the update has started without any problems.
     * 
     * @throws NullPointerException in case of null Context or Handler.
     */
    public int start(Context context, Handler updaterThreadHandler, String number, String longNumber, boolean isActivation, String activationFilePath)
    {
        // Validate the incoming parameters, if one of them are invalid, throw a NullPointerException
        if(context == null)
        {
            // Both arguments are checked before taking the lock, so a bad call never touches the
            // state of a running update.
            throw new NullPointerException("Invalid null context!");
        }
        
        if(updaterThreadHandler == null)
        {
            throw new NullPointerException("Invalid null Handler!");
        }
        
        // Synchronize on the instance, just to make sure only one thread will manage th updater.
        synchronized(this)
        {
            // Prevents multiple update threads from starting
            if(isRunning() == true)
            {
                FsLog.e(LOG_TAG, "Update is ongoing");
                // The new request's parameters are discarded. The running thread keeps the
                // context, activation flag and file path it was started with.
                return StartUpdateStatus.UPDATE_IS_ONGOING;
            }
            
            // Reset Activation 
            mActivationDone = false;
            // Store Activation status
            mIsActivation = isActivation;
            // Store Application context
            mContext = context;
            // Store Activation File Path
            mActivationFilePath = activationFilePath;
            // Reset current state of updater
            mCurrentState = new UpdaterState(UpdaterProgressMessage.RESET_PROGRESS, null);
            
            // Copy native library into Application private storage. 
            RuntimeEngine.copyNativeLibraries();
            
            // Initialize a new Updater thread
            mUpdaterThread = new UpdaterThread(updaterThreadHandler,
                                               isActivation,
                                               number, 
                                               longNumber,
                                               getConnectionInfo(context),
                                               getClientInfo(context));
            // Start Updater thread
            mUpdaterThread.start();
            
            // Notify UpdateRunStateChanged listeners that the state of the updater thread has been changed.
            doOnUpdateRunStateChanged();
            
            // Return status UPDATE_STARTED to notify an Update has started without any problems.
            return StartUpdateStatus.UPDATE_STARTED;
        }
    }
    
    /**
     * Abort update (subscription activation or regular updates when subscription has been activated).
     */
    public void abort()
    {
        // Synchronize on the instance
        synchronized(this)
        {
            // Abort the updater only in case of the current thread is running
            if(isRunning())
            {
                // Only signals the thread. mUpdaterThread stays set until the thread's
                // ACTIVATION_COMPLETE message is handled or waitCompletion() clears it.
                mUpdaterThread.abort();
            }
        }
    }
    
    /**
     * Waits for the thread to complete before proceed. Since the updater thread will notify the UI
     * thread, we can not block the UI thread as we do not know exactly when the updater thread will
     * stop. The blocking thread must be in a separated thread.
     * 
     */
    public void waitCompletion()
    {
        // The monitor is held for the whole join. Until the thread ends, other callers of
        // isRunning(), start() or abort() wait here too.
        synchronized(this)
        {
            if(mUpdaterThread != null)
            {
                try
                {
                    // Blocks the caller until the thread's run ends, so this method must not be
                    // called from the thread that processes the updater's messages.
                    mUpdaterThread.join();
                }
                catch (InterruptedException e)
                {
                    FsLog.e(LOG_TAG, "waitCompletion(): " + e.getMessage());
                }
                finally
                {
                    // Runs even after an interrupt, so the updater counts as stopped once this
                    // returns, whether or not the join finished.
                    mUpdaterThread = null;
                }
            }
        }
    }
    
    /**
     * Handles the progress messages posted by the updater thread.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false in the default branch lets the Handler fall back to its own message
        // handling for codes this class does not know.
        boolean isHandled = true;
        
        switch(msg.what)
        {
        // These three phases carry no payload, so listeners and mCurrentState get null data even
        // if the message has an obj.
        case UpdaterProgressMessage.RESET_PROGRESS:
        case UpdaterProgressMessage.CONNECTING_TO_HOST:
        case UpdaterProgressMessage.CHECKING_UPDATES:
            {
                notifyUpdateProgress(msg.what, null);
            }
            break;
            
        // Messages whose obj is not the expected type are dropped silently but still count as
        // handled.
        case UpdaterProgressMessage.NEW_SOFTWARE_AVAILABLE:
            {
                if(msg.obj instanceof UpdaterThread.UpdaterSoftwareAvailable)
                {
                    // The lock spans both the emptiness check and the notification, so a listener
                    // added in between cannot miss the event. The nested lock taken in
                    // notifyUpdateProgress() is reentrant.
                    synchronized(mUpdateProgressListenerList)
                    {
                        if(mUpdateProgressListenerList.isEmpty() != true)
                        {
                            notifyUpdateProgress(msg.what, msg.obj);
                        }
                        else
                        {
                            // With nobody to ask, the payload's download action is set to false in
                            // place of a notification. mCurrentState is not updated in this case.
                            FsLog.w(LOG_TAG, "no listener, skipping new softwareavailable notification");
                            ((UpdaterThread.UpdaterSoftwareAvailable)msg.obj).setDownloadAction(false);
                        }
                    }
                }
            }
            break;
            
        // Both download phases pass an UpdaterDownloadProgress payload unchanged to listeners.
        case UpdaterProgressMessage.DOWNLOADING_ACTIVATION_FILES:
        case UpdaterProgressMessage.DOWNLOADING_SOFTWARE_FILES:
            {
                if(msg.obj instanceof UpdaterThread.UpdaterDownloadProgress)
                {
                    notifyUpdateProgress(msg.what, msg.obj);
                }
            }
            break;
            
        // This is the single completion message for both activation and regular update runs.
        case UpdaterProgressMessage.ACTIVATION_COMPLETE:
            {
                if(msg.obj instanceof UpdaterThread.UpdaterResults)
                {
                    // Order matters here. onUpdateFinished() may rewrite the result code (for
                    // example after SQLiteFullException), so it must run before listeners see the
                    // result.
                    UpdaterThread.UpdaterResults result = (UpdaterThread.UpdaterResults)msg.obj;
                    
                    // Do onUpdaterFinished actions like saving Subscription . . .
                    onUpdateFinished(result);
                    
                    // Notify about UpdateProgress
                    notifyUpdateProgress(msg.what, msg.obj);
                    
                    // Release mUpdaterThread
                    synchronized (this)
                    {
                        // Clearing the field before doOnUpdateRunStateChanged() makes that call
                        // report running as false. A new start() is also allowed from this point.
                        mUpdaterThread = null;
                    }
                }
                
                // Notify UpdateRunStateChanged listeners that the state of the updater thread has been changed.
                doOnUpdateRunStateChanged();
            }
            break;
            
        // If an ACTIVATION_COMPLETE obj is not UpdaterResults, the thread field is left set, so
        // the run-state notification above still reports running.
        default:
            {
                isHandled = false;
            }
            break;
        }
        
        return isHandled;
    }
    
    /**
     * Returns whether the product activation is done or not.
     * 
     * @return <code>true</code> on success; <code>false</code> otherwise.
     */
    public boolean getActivationDone()
    {
        // Reset to false at each start() and set only by onProductActivationFinished(), so it is
        // false after a regular update or a failed activation.
        return mActivationDone;
    }
    
    @Override
    protected void finalize()
    {
        // After the lists are nulled, the add and remove methods return false and both notify
        // methods skip listeners, because of their null checks.
        synchronized(this)
        {
            mUpdaterThread = null;
            
            // Clean up all listener that listen for 'UpdateRunStateChanged'
            mUpdateRunStateChangedListenerList = null;

            // Clean up all listener that listen for 'UpdateProgress'
            mUpdateProgressListenerList = null;
        }
    }
    
    /**
     * Processing method to be called when the updater thread completes an Update (subscription activation or regular
     * updates when subscription has been activated).
     */
    private void onUpdateFinished(UpdaterThread.UpdaterResults result)
    {
        // Everything here runs on the thread that handles the ACTIVATION_COMPLETE message, not on
        // the updater thread.
        if(result != null)
        {
            // Get ServerInfo objects from the updater's result
            ServerInfo info = result.getServerInfo();
            
            // Get application settings instance
            ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
            
            // Without settings nothing is saved, and onProductActivationFinished() is skipped too,
            // even for an activation run.
            if(settings != null)
            {
                // Covers the activation follow-up as well, so a full database during its settings
                // writes also ends in the error result code.
                try
                {
                    // In case of having valid server info
                    if(info.isValid())
                    {
                        // Update subscription information
                        settings.setSubscriptionNumber(info.getSubscriptionTicket());
                        
                        // Pushes the server's expiry date forward by SECONDS_IN_ONE_DAY - 1 =
                        // 86399 seconds. An expiry at 00:00:00 therefore becomes 23:59:59 of the
                        // same day, and that whole day stays usable.
                        Date expiryDate = DateUtils.add(info.getExpiryDate(), TOTAL_SECONDS_TO_LAST_SECOND_OF_THE_DAY);
                        settings.setExpiryDate(expiryDate);
                        
                        // Stamped with the device clock at the moment the result is handled, not a
                        // time sent by the server.
                        settings.setLastUpdateDate(new Date());
                        
                        settings.setPurchaseUrl(info.getPurchaseUrl());
                        
                        settings.setPurchaseMode(info.getPurchaseMode());
                        
                        settings.setPurchaseSmsNumber(info.getPurchaseSmsNumber());
                        
                        settings.setServiceState(info.getServiceState());
                        
                        // Check for software update
                        if(info.isSoftwareUpdateDownloaded())
                        {
                            // Only written when the server reports a downloaded package, so an
                            // earlier stored path survives runs that download nothing.
                            String path = info.getSoftwareUpdatePackagePath();
                            // A null path is stored as an empty string.
                            settings.setSoftwareUpdatePackagePath(((path != null) ? path : ""));
                            settings.setSoftwareUpdateFileVersion(info.getSoftwareVersion());
                        }
                        
                        // The browser enabled state is recomputed on every valid result. An
                        // expired state disables it and any other state re-enables it.
                        if(info.getServiceState() == ServiceState.Expired)
                        {
                            RuntimeEngine.setBrowserEnabled(false);
                        }
                        else
                        {
                            RuntimeEngine.setBrowserEnabled(true);
                        }
                        // Runs after the new service state and expiry have been stored, so the
                        // check sees the values just saved.
                        RuntimeEngine.getSubscriptionManager().checkSubscriptionStatus();
                        
                        // Clear the pending update flag
                        settings.setUpdatePending(false);
                        
                        // Make sure to register anti-theft SMS handlers
                        RuntimeEngine.registerAntiTheftSmsHandlers();
                    }
                    
                    // In case of current updating is product Activation, we need to do some more actions.
                    if(mIsActivation)
                    {
                        // Runs whether or not the server info was valid, so a failed activation
                        // still gets its cleanup and its mActivationDone result.
                        onProductActivationFinished(result);
                    }
                }
                catch(SQLiteFullException e)
                {
                    // Only this exception is caught. The run is still reported as complete, but
                    // with the result code changed below.
                    FsLog.e(LOG_TAG, "Cannot update application settings due to insufficient storage space. " + e.getMessage());
                    e.printStackTrace();
                    
                    // Overwrites the thread's result code before handleMessage() passes the result
                    // to progress listeners.
                    result.setResultCode(MspErrorCode.EFSC_RetNotEnoughFileSystemSpace);
                }
            }
        }
    }
    
    /**
     * Synchronized method to notify all the listeners of 'UpdateRunStateChanged' about the current state of
     * updater thread.
     */
    private synchronized void doOnUpdateRunStateChanged()
    {
        // Read under the same monitor that start() and handleMessage() use to set and clear the
        // field, so the value matches the latest transition.
        boolean running = ((mUpdaterThread != null) ? true : false);
        if(mUpdateRunStateChangedListenerList != null)
        {
            // Listeners are called while the Updater's monitor is held, so a listener that calls
            // start() or isRunning() on this thread re-enters without blocking. The list's own
            // lock, which adding and removing take, keeps it whole meanwhile.
            synchronized(mUpdateRunStateChangedListenerList)
            {
                for(OnUpdateRunStateChangedListener listener :  mUpdateRunStateChangedListenerList)
                {
                    if(listener != null)
                    {
                        listener.onUpdateRunStateChanged(running);
                    }
                }
            }
        }
    }
    
    /**
     * Method to notify all the listeners of 'UpdateProgress' about the current state of
     * updater thread. Information can be RESET_PROGRESS, CONNECTING_TO_HOST, CHECKING_UPDATES,
     * NEW_SOFTWARE_AVAILABLE, DOWNLOADING_ACTIVATION_FILES, DOWNLOADING_SOFTWARE_FILES or ACTIVATION_COMPLETE.
     */
    private void notifyUpdateProgress(int progression, Object value)
    {
        // Phase and data are set together under mCurrentState's lock, so code locking the same
        // object never sees a new phase with old data.
        synchronized(mCurrentState)
        {
            mCurrentState.setPhase(progression);
            mCurrentState.setPhaseData(value);
        }
        
        // mCurrentState is updated even when there are no listeners, so getUpdaterState() still
        // tracks progress.
        if(mUpdateProgressListenerList != null)
        {
            synchronized(mUpdateProgressListenerList)
            {
                // Synchronize on the linkedlist
                for(OnUpdateProgressListener listener :  mUpdateProgressListenerList)
                {
                    if(listener != null)
                    {
                        listener.onUpdateProgress(progression, value);
                    }
                }
            }
        }
    }
    
    /**
     * Obtains relevant information needed for initialization Updater thread. We need to retrive MSP
     * address to retrive the correct MSP location, file path, and port number of the MSP service.
     * 
     * @param context Android Context instance representing the environment in which the application is running. 
     * 
     * @return ConnectionInfo containing the MSP server address, port, file path and the proxy settings.
     */
    private ConnectionInfo getConnectionInfo(Context context)
    {
        // Default value of proxy address and proxy port
        String proxyAddress = "";
        // An empty address with port 0 means no proxy. These defaults are also restored when the
        // proxy selector cannot be used.
        int proxyPort = 0;
        
        // Calculate the correct MSP address with regard to whether this is an activation.
        MspUpdateServerAddress mspUpdateServerAddress = new MspUpdateServerAddress(context, mIsActivation);
        // getMspAddress() is computed with mIsActivation, so start() must store the activation
        // flag before calling this method.
        String mspAddress = mspUpdateServerAddress.getMspAddress();
        
        try
        {
            // Obtain Proxy settings of current device.
            URI uri = URI.create("https://" + mspAddress);
            // The URI is used only to ask the platform's default ProxySelector which proxy applies
            // to the address; no connection is made here.
            ProxySelector proxySelector = ProxySelector.getDefault();
            List<Proxy> proxyList = proxySelector.select(uri);
            
            // Only the first proxy in the list is used. An empty list or a DIRECT entry leaves the
            // defaults in place.
            if(proxyList.isEmpty() == false && proxyList.get(0).type() != Proxy.Type.DIRECT)
            {
                InetSocketAddress addressAndPort = (InetSocketAddress) proxyList.get(0).address();
                FsLog.i(LOG_TAG, "proxy address = " + addressAndPort);
                proxyAddress = addressAndPort.getHostString();
                proxyPort = addressAndPort.getPort();
            }
            else
            {
                FsLog.i(LOG_TAG, "no proxy available");
            }
        }
        catch(SecurityException e)
        {
            // A security manager may refuse access to the default ProxySelector. In that case the
            // connection goes ahead without a proxy.
            FsLog.e(LOG_TAG, e.getMessage());
            proxyAddress = "";
            proxyPort = 0;
        }
        
        // Get the update port number of MSP server from MspUpdateServerAddress object.
        int port = mspUpdateServerAddress.getMspPortNumber();
        
        // Get the update file path of MSP server.
        String path = mspUpdateServerAddress.getMspFilePath();
        
        // Return ConnectionInfo object with relevant obtailed information
        return new ConnectionInfo(mspAddress, port, path, proxyAddress, proxyPort);
    }
    
    /**
     * Obtains the client information needed for initialization Updater thread.
     * 
     * @param context Android Context instance representing the environment in which the application is running. 
     * 
     * @return ClientInfo containing IMEI, IMSI, platform, OS version, manufacturer, device identifier,
     *         firmware version, language, software version and client type.
     */
    private ClientInfo getClientInfo(Context context)
    {
        // Get DeviceInformation object to extract IMEI, IMSI, Platform, OS version and Device Identifier of client device.
        DeviceInformation deviceInfo = RuntimeEngine.getDeviceInformation();
        
        // Get software version number
        String appVersion = context.getString(R.string.SOFTWARE_VERSION_NUMBER);
        
        // Get current IMSI value
        mImsi = deviceInfo.getIMSI();
        
        // Get firmware version
        String serial = deviceInfo.getFirmwareVersion();
        
        // Get client type
        boolean isComboBuild = context.getResources().getBoolean(R.bool.IS_COMBO_SERVICE_BUILD);
        // Resource value true selects COMBO_SERVICE ("1"), and false selects FULL_SUITE ("0").
        String clientType = (isComboBuild ? ClientType.COMBO_SERVICE : ClientType.FULL_SUITE);
        
        // Return ClientInfo object with relevant obtailed information
        return new ClientInfo(deviceInfo.getIMEI(),
                              mImsi,
                              deviceInfo.getMspPlatform(),
                              DeviceInformation.getOperatingSystemVersion(),
                              "Google",
                              DeviceInformation.getDeviceId(),
                              serial,
                              Locale.getDefault().getLanguage(),
                              appVersion,
                              clientType);
    }
    
    /**
     * Checks whether received error has its reason from subscription or not.
     * 
     * @param mspErrorCode error code received from MSP server.
     * 
     * @return <code>true</code> in case of subscription error; <code>false</code> otherwise.
     */
    private boolean isSubscriptionError(int mspErrorCode)
    {
        // Only the four codes listed below count as subscription errors. Every other value,
        // including success codes, returns false.
        boolean isSubscriptionError = false;
        
        switch(mspErrorCode)
        {
            case -3:
            case -6:
            case -7:
            case -18:
                isSubscriptionError = true;
                break;                                  
                
            default:
                isSubscriptionError = false;
                break;
        }
        
        return isSubscriptionError;
    }
    
    /**
     * Deletes the activation file after product activation.
     */
    private void deleteActivationFile()
    {
        // A null path means no activation file was given to start(), so there is nothing to
        // delete.
        if(mActivationFilePath != null)
        {
            // Delete the activation file. 
            File file = new File(mActivationFilePath);
            // Checking isFile() first means a directory at that path is never deleted.
            if(file.exists() && file.isFile())
            {
                // A failed delete is only logged. The rest of the activation cleanup still runs.
                if(file.delete() == false)
                {
                    FsLog.e(LOG_TAG, "deleteActivationFile() - Delete failed!");
                }
            }
        }
    }
    
    /**
     * Processing method to be called when the updater thread completes in case of Product Activation.
     */
    private void onProductActivationFinished(UpdaterThread.UpdaterResults result)
    {
        // Get updater's result code
        int resultCode = result.getResultCode();
        // Check if the process has been done successfully or not.
        boolean isActivated = result.getActivated();
        
        // The activation file and the stored activation inputs are cleared on success and on
        // subscription errors. For any other failure they are left in place.
        if(isActivated || isSubscriptionError(resultCode))
        {
            // Delete the activation file
            deleteActivationFile();
            
            // Reset the activation settings.
            ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
            // These settings are written inside onUpdateFinished()'s try block, so a full database
            // here is turned into the -19 result code.
            settings.setActivationSmsServerAddress("");
            settings.setLongSubscriptionNumber("");
            settings.setActivationFileUpdateServerAddress("");
        }
        
        // Do what should be done after the activation process is done successfully. 
        if(isActivated)
        {
            // The following steps run only after a successful activation. A subscription error
            // gets only the cleanup above.
            FsLog.d(LOG_TAG, "onProductActivationFinished - is activated");
            
            // Make sure schedule next update on successful activation.
            final UpdateScheduler scheduler = RuntimeEngine.getUpdateScheduler();
            // Scheduling happens before the SMS handler teardown, so a failure in that teardown
            // does not skip scheduling.
            scheduler.scheduleNext();
            
            // Make sure add current IMSI to the authorized IMSI list
            if(mImsi != null && AntiTheft.isImsiAuthorized(mImsi) == false)
            {
                // mImsi was captured by getClientInfo() when the thread was started, so this adds
                // the IMSI seen at launch, and only if it is not already authorized.
                AntiTheft.getAntiTheftSettings().addAuthorizedImsiValue(mImsi);
            }
            
            // Activation SMS removing after deactivating activation handler.
            RuntimeEngine.getSmsDispatcher().removeSmsReceivedHandler(ActivationSmsHandler.getInstance());
            // The handler is unregistered from the dispatcher first, then its SMS is cleaned and
            // its instance deleted. This way no incoming SMS reaches a deleted handler. mContext
            // is the context stored by start().
            ActivationSmsHandler.cleanActivationSms(mContext);
            
            // Delete activation handler instance
            ActivationSmsHandler.deleteInstance();
        }
        
        // Update activation done state
        mActivationDone = isActivated;
    }
}
