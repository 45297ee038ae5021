/*
 * Runs one blocking native activation or update call on its own thread and reports its progress to
 * a GUI Handler as messages. The constructor creates a native peer handle. run() passes that
 * handle, with the subscription, connection and client data, to activate or update. The public
 * on... stage callbacks each check for a pending abort, post a progress message and check that the
 * stage or download progress only moves forward. The phase, progress, download size, abort stage
 * and failure flag are shared between the callbacks and abort() and are guarded by this object's
 * monitor. The new-software stage blocks until the GUI answers through
 * UpdaterSoftwareAvailable.setDownloadAction, and run() ends by posting an UpdaterResults message.
 */
package com.telteno.core;

import android.os.Handler;
import android.os.Message;

import com.telteno.common.FileNameProvider;
import com.telteno.common.FsLog;

/*******************************************************************************
 * Updater thread class for starting blocking core/fsau calls. 
 * - Encapsulates calling core/fsau methods which are blocking until method call completes. 
 ******************************************************************************/

public class UpdaterThread extends Thread {
    // Class name shown in log messages
    private static final String LOG_TAG       = "UpdaterThread";
    /**
     * Native handle returned by create(); zero means there is no native object, and finalize only
     * destroys a non-zero handle.
     */
    long                        mPeer         = 0;

    // Enum for signaling where to abort
    private static final int    PHASE_RESET               = -1;
    /**
     * Stage numbers increase in the order the update proceeds; abort() relies on this when it
     * targets mPhase + 1 to hit the following stage, and the callbacks compare their aStage
     * argument against these values.
     */
    private static final int    PHASE_CONNECTING_HOST     = 0;
    private static final int    PHASE_CHECKING_UPDATES    = 1;
    private static final int    PHASE_DATABASE_DOWNLOAD   = 2;
    private static final int    PHASE_NEW_VERSION_AVAILABLE   = 3;
    private static final int    PHASE_SOFTWARE_DOWNLOAD   = 4;

    /**
     * Last stage a callback accepted, starting at PHASE_RESET; the connecting and checking
     * callbacks reject any stage that is not greater than it.
     */
    private int                 mPhase;
    /**
     * Last reported download progress and total size for the current download; -1 means nothing
     * has been reported yet. Both go back to -1 when new software is accepted, so the software
     * download starts its own range.
     */
    private int                 mProgress;
    private int                 mDlSize;
    /**
     * Stage at which the next matching callback returns -2; PHASE_RESET means no abort was
     * requested. Only abort() and reset() write it.
     */
    private int                 mAbortAtStage;
    
    /**
     * Set whenever a callback returns -1 for inconsistent input; cleared by reset() and when the
     * user accepts a software download.
     */
    boolean                     mFailure;

    // Database update thread data
    private boolean             mIsActivation;
    private String              mSubscriptionNumber;
    private String              mSubscriptionNumberLong;
    private ConnectionInfo      mConnectionInfo;
    private ClientInfo          mClientInfo;

    // The handler for sending messages to GUI
    Handler mUpdateProgressHandler;

    // Confirmation data from GUI
    public class UpdaterSoftwareAvailable {
        /**
         * Written by setDownloadAction and read directly by onNewSoftwareAvailable while it holds
         * this object's monitor; mActionReceived separates 'no answer yet' from an answer of
         * false.
         */
        private boolean mContinueDownload = false;
        private boolean mActionReceived = false;
        private String mSoftwareVersion;
        private int mSoftwareFileSize;
        private boolean mIsForceUpdate;

        // Constructor 1st method
        public UpdaterSoftwareAvailable(String softwareVersion, int softwareFileSize, boolean isForceUpdate) {
            this.mSoftwareVersion = softwareVersion;
            this.mSoftwareFileSize = softwareFileSize;
            this.mIsForceUpdate = isForceUpdate;
            this.mContinueDownload = false;
            this.mActionReceived = false;
        }

        // Function for reading software version
        public String getSoftwareVersion() {
            return this.mSoftwareVersion;
        }
        
        public int getSoftwareFileSize() {
            return this.mSoftwareFileSize;
        }
        
        public boolean isForceUpdate() {
            return this.mIsForceUpdate;
        }

        // Function for taking action
        synchronized public void setDownloadAction(boolean aContinueDownload) {
            // Runs on the GUI side. Being synchronized on this object lets notify() wake the
            // updater thread waiting in onNewSoftwareAvailable, and setting the flag first also
            // covers an answer that arrives before the wait starts, because the waiting loop
            // checks the flag before waiting.
            this.mContinueDownload = aContinueDownload;
            this.mActionReceived = true;
            notify();
        }
    }

    // Database download progress data to GUI
    public class UpdaterDownloadProgress {
        /**
         * Snapshot sent with download progress messages; it has no setters, so later callbacks
         * cannot change what the GUI reads.
         */
        private int mProgress;
        private int mTotalSize;

        // Constructor 1st method
        public UpdaterDownloadProgress(int progress, int totalSize) {
            this.mProgress = progress;
            this.mTotalSize = totalSize;
        }

        // Function for reading progress
        public int getProgress() {
            return this.mProgress;
        }

        // Function for reading total size
        public int getTotalSize() {
            return this.mTotalSize;
        }
    }

    // Re-usable update Results wrapper class
    public class UpdaterResults {
        private ServerInfo  mServerInfo;
        private boolean     mActivated;
        /**
         * Native return code from activate or update; setResultCode lets a receiver replace it
         * after the object is posted.
         */
        private int         mMspResultCode;

        // Constructor
        public UpdaterResults(ServerInfo aServerInfo, boolean aActivated, int aReturnCode) {
            this.mServerInfo = aServerInfo;
            this.mActivated = aActivated;
            this.mMspResultCode = aReturnCode;
        }

        // Function for reading server information
        public ServerInfo getServerInfo() {
            return this.mServerInfo;
        }

        // Function for reading activation state
        public boolean getActivated() {
            return this.mActivated;
        }

        // Interface for reading new MSP return code
        public int getResultCode() {
            return this.mMspResultCode;
        }

        // Interface for setting new MSP return code
        public void setResultCode(int aMspReturnCode) {
            this.mMspResultCode = aMspReturnCode;
        }
    }

    // Constructor
    public UpdaterThread(Handler aUpdateProgressHandler, boolean aActivate, String aSubscriptionNumber,
            String aSubscriptionNumberLong, ConnectionInfo aConnInfo, ClientInfo aClientInfo) {
        // reset() runs first so the abort and progress state is initialised before the native peer
        // exists; create() needs the JNI library loaded by the static block.
        reset();
        this.mPeer = create();
        this.mUpdateProgressHandler = aUpdateProgressHandler;
        this.mIsActivation = aActivate;
        this.mSubscriptionNumber = aSubscriptionNumber;
        this.mSubscriptionNumberLong = aSubscriptionNumberLong;
        this.mConnectionInfo = aConnInfo;
        this.mClientInfo = aClientInfo;
    }

    // Abort a lengthy operation
    public void abort() {
        // Only records where to stop and does not interrupt the running native call; the abort
        // takes effect when a stage callback sees its stage equal mAbortAtStage. onNewSoftwareAvailable
        // waits for the GUI without this monitor, so a call made during that wait returns at once.
        synchronized (this) {
            if (mAbortAtStage != PHASE_RESET) {
                FsLog.w(LOG_TAG, "abort already signalled at stage " + mAbortAtStage);
            }
            
            switch (mPhase) {
                // SImply postpone abortion to the start of next phase
                case PHASE_RESET:
                case PHASE_CONNECTING_HOST:
                case PHASE_CHECKING_UPDATES:
                case PHASE_NEW_VERSION_AVAILABLE:
                    // Example: while checking updates (phase 1) the target becomes 2, so the next
                    // database download callback returns -2; before any stage (phase -1) the
                    // target is 0, which stops at the connecting callback.
                    mAbortAtStage = mPhase + 1;
                    break;
                    
                // Download phases...abort if download has not finished
                case PHASE_DATABASE_DOWNLOAD:
                case PHASE_SOFTWARE_DOWNLOAD:
                    // Example: at progress 40 of 100 the current download stage is aborted on its
                    // next progress callback, while at 100 of 100 the abort moves to the following
                    // stage. With nothing reported yet both values are -1, so the abort also moves
                    // to the next stage.
                    if (mProgress < mDlSize) {
                        mAbortAtStage = mPhase;
                    } else {
                        mAbortAtStage = mPhase + 1;
                    }
                    break;
            }

            FsLog.i(LOG_TAG, "to be aborted at stage " + mAbortAtStage);
        }
    }

    // Callback return codes: 0 = continue, -1 = error, -2 = abort
    public int onConnectingToHost(int aStage) {
        int aboutToReturnStatus = 0;
        
        synchronized (this) {
            // A stage equal to the requested abort stage returns -2 before any message is posted
            // or any state changes.
            if (mAbortAtStage == aStage) {
                // Abortion was possible at the start and it was set
                FsLog.d(LOG_TAG, "Aborted on connecting to host.");
                aboutToReturnStatus = -2;
            } else {
                // Usual state/stage information to the handler
                Message msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.CONNECTING_TO_HOST);
                mUpdateProgressHandler.sendMessage(msg);

                // Each stage must be strictly later than the last accepted one; a repeated or
                // earlier stage sets mFailure and returns -1 without advancing mPhase.
                if (mPhase >= aStage) {
                    // We went backwards...something fishy here
                    mFailure = true;
                    aboutToReturnStatus = -1;
                } else {
                    mPhase = aStage;
                }
            }
        }
        
        return aboutToReturnStatus;
    }

    public int onCheckingUpdate(int aStage) {
        int aboutToReturnStatus = 0;
        
        synchronized (this) {
            if (mAbortAtStage == aStage) {
                // Abortion was possible at the start and it was set
                FsLog.d(LOG_TAG, "Aborted on checking for updates.");
                aboutToReturnStatus = -2;
            } else {
                // Usual state/stage information to the handler
                Message msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.CHECKING_UPDATES);
                mUpdateProgressHandler.sendMessage(msg);

                if (mPhase >= aStage) {
                    // We went backwards...something fishy here
                    mFailure = true;
                    aboutToReturnStatus = -1;
                } else {
                    mPhase = aStage;
                }
            }
        }
        
        return aboutToReturnStatus;
    }

    public int onNewSoftwareAvailable(int aStage, String aSoftWareVersion, int aSoftWareFileSize, boolean isForceUpdate) {
        int aboutToReturnStatus = 0;
        UpdaterSoftwareAvailable softwareAvailable = null;
        
        synchronized (this) {
            if (mAbortAtStage == aStage) {
                // Abortion was possible at the start and it was set
                FsLog.d(LOG_TAG, "Aborted on new software available.");
                aboutToReturnStatus = -2;
            } else {
                // Send data for confirmation
                softwareAvailable = new UpdaterSoftwareAvailable(aSoftWareVersion, aSoftWareFileSize, isForceUpdate);
                Message msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.NEW_SOFTWARE_AVAILABLE, softwareAvailable);
                mUpdateProgressHandler.sendMessage(msg);
            }
        }

        if (softwareAvailable != null) {
            // Wait for confirmation on the data, without holding this object, so that an
            // abort() from the GUI meanwhile does not block it
            synchronized (softwareAvailable) {
                while (softwareAvailable.mActionReceived == false) {
                    try {
                        softwareAvailable.wait();
                    } catch (InterruptedException e) {
                        FsLog.e(LOG_TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            synchronized (this) {
                // Check the method to respond to MSP
                aboutToReturnStatus = (softwareAvailable.mContinueDownload == true) ? 0 : -2;

                if (softwareAvailable.mContinueDownload == true) {
                    // All right...reset progress and continue
                    mProgress = -1;
                    mDlSize = -1;
                    mFailure = false;
                }
                // The phase advances whether the user accepted or declined, and no ordering check
                // is made for this stage.
                mPhase = aStage;
            }
        }
        
        return aboutToReturnStatus;
    }

    public int onDatabaseDownload(int aStage, int aProgress, int aTotalSize) {
        int aboutToReturnStatus = 0;
        
        synchronized (this) {
            if (mAbortAtStage == aStage) {
                // Abortion was possible at the start and it was set
                FsLog.d(LOG_TAG, "Abort on database download." );
                aboutToReturnStatus = -2;
            } else {
                // Progress is posted as DOWNLOADING_ACTIVATION_FILES before validation, so the GUI
                // also sees values that are then rejected.
                UpdaterDownloadProgress progress = new UpdaterDownloadProgress(aProgress, aTotalSize);
                Message msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.DOWNLOADING_ACTIVATION_FILES, progress);
                mUpdateProgressHandler.sendMessage(msg);

                // Example: a first call (0, 500) passes since -1 <= 0, records progress 0 and
                // adopts size 500; a later call (200, 600) stores progress 200, fails the size
                // check and returns -1 at once with mPhase unchanged.
                if (mProgress > aProgress) {
                    // We went backwards...something fishy here
                    mFailure = true;
                    aboutToReturnStatus = -1;
                } else {
                    mProgress = aProgress;
                    // A total of 0 or less is never kept as the size, so the next call adopts its
                    // own total instead.
                    if (mDlSize > 0) {
                        if (mDlSize != aTotalSize) {
                            // Inconsistent download size
                            mFailure = true;
                            return -1;
                        }
                    } else {
                        mDlSize = aTotalSize;
                    }
                    // Progress above the total, such as 600 of 500, is rejected after mProgress
                    // and mDlSize have already been updated.
                    if (aTotalSize < aProgress) {
                        // Inconsistent download progress
                        mFailure = true;
                        aboutToReturnStatus = -1;
                    } else {
                        mPhase = aStage;
                    }
                }
            }
        }
        
        return aboutToReturnStatus;
    }

    public int onSoftwareDownload(int aStage, int aProgress, int aTotalSize) {
        int aboutToReturnStatus = 0;
        
        synchronized (this) {
            if (mAbortAtStage == aStage) {
                // Abortion was possible at the start and it was set
                FsLog.d(LOG_TAG, "Abort on software download." );
                aboutToReturnStatus = -2;
            } else {
                UpdaterDownloadProgress progress = new UpdaterDownloadProgress(aProgress, aTotalSize);
                // Same validation as onDatabaseDownload, posting DOWNLOADING_SOFTWARE_FILES.
                Message msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.DOWNLOADING_SOFTWARE_FILES, progress);
                mUpdateProgressHandler.sendMessage(msg);

                if (mProgress > aProgress) {
                    // We went backwards...something fishy here
                    mFailure = true;
                    aboutToReturnStatus =  -1;
                } else {
                    mProgress = aProgress;
                    if (mDlSize > 0) {
                        if (mDlSize != aTotalSize) {
                            // Inconsistent download size
                            mFailure = true;
                            return -1;
                        }
                    } else {
                        mDlSize = aTotalSize;
                    }
                    if (aTotalSize < aProgress) {
                        // Inconsistent download progress
                        mFailure = true;
                        aboutToReturnStatus = -1;
                    } else {
                        mPhase = aStage;
                    }
                }
            }
        }
        
        return aboutToReturnStatus;
    }

    // MSP library call thread
    @Override
    public void run() {
        int aboutToReturnStatus;
        ServerInfo serverInfo;

        /* initialize result data */
        UpdaterResults result;
        
        // RESET_PROGRESS tells the handler the call is starting, before the native call blocks
        // this thread.
        Message msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.RESET_PROGRESS);
        mUpdateProgressHandler.sendMessage(msg);

        // The native call fills this object, and its validity decides whether a service state is
        // taken from it.
        serverInfo = new ServerInfo();
        // Activation also passes the long subscription number; update uses only the short one.
        if (mIsActivation) {
            // Do activation
            aboutToReturnStatus = activate(mPeer, mSubscriptionNumber, mSubscriptionNumberLong, mConnectionInfo, mClientInfo, serverInfo);
        } else {
            // Do update
            aboutToReturnStatus = update(mPeer, mSubscriptionNumber, mConnectionInfo, mClientInfo, serverInfo);
        }

        ServiceState serviceState = null;
        if (serverInfo.isValid()) {
            serviceState = serverInfo.getServiceState();
        } else {
            serviceState = ServiceState.Undefined;
        }

        // The activated flag is true whenever a defined service state was obtained, whatever the
        // native return code, which is passed along separately.
        boolean aboutToReturnSet = (serviceState == ServiceState.Undefined) ? false : true;

	    result = new UpdaterResults(serverInfo, aboutToReturnSet, aboutToReturnStatus);

        // ACTIVATION_COMPLETE carries the final UpdaterResults and is the last message this
        // thread posts.
        msg = Message.obtain(mUpdateProgressHandler, UpdaterProgressMessage.ACTIVATION_COMPLETE, result);
        mUpdateProgressHandler.sendMessage(msg);

    }

    @Override
    protected void finalize() {
        // Releases the native peer when the object is collected; zeroing mPeer keeps the handle
        // from being destroyed twice.
        if (mPeer != 0) {
            destroy(mPeer);
            mPeer = 0;
        }
    }

    /**
     * Returns all shared stage state to its starting values: no phase, no progress, no pending
     * abort and no failure.
     */
    private void reset() {
        mPhase = PHASE_RESET;
        mProgress = -1;
        mDlSize = -1;
        mAbortAtStage = PHASE_RESET;
        mFailure = false;
    }

    private native long create();
    private native void destroy(long aPeer);
    private native int update(long aPeer, String aSubscriptionNumber, ConnectionInfo aConnInfo, ClientInfo aClientInfo, ServerInfo aServerInfo);
    private native int activate(long aPeer, String aSubscriptionNumber, String aSubscriptionNumberLong, ConnectionInfo aConnInfo, ClientInfo aClientInfo, ServerInfo aServerInfo);
    
    static {
        // Loads the JNI library from the provider's path when the class initialises, before any
        // native method can be called.
        System.load(FileNameProvider.getFsmsJniLibraryFilePath());
    }
}
