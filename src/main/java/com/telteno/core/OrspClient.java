package com.telteno.core;

import com.telteno.common.FileNameProvider;
import com.telteno.common.FsLog;

/**
 * Wrapper class which is used in connecting to Online Reputation Service Providers.
 * 
 */

public class OrspClient {

    static {
        System.load(FileNameProvider.getFsmsJniLibraryFilePath());
    }

    /** Initializes ORSP client. */
    public synchronized boolean initialize() {
      FsLog.d(LOG_TAG, "initialize");
        return (nativeInitialize() == 0) ? true : false;
    }

    /** ReInitialize ORSP connection. */
    public synchronized boolean resetConnection() {
        FsLog.d(LOG_TAG, "reinitialize");
        return (nativeResetConnection() == 0) ? true : false;
    }

    /** Get last verification time */
    public long getLastVerifiedTime() {
        return mLastVerificationTime;
    }

    /**
     * Verify URL against reputation service.
     * 
     * @param url
     *            Url to be verified.
     * 
     * @return <code>false</code> if URL is rated unsafe, <code>true</code>
     *         otherwise (also when the reputation check fails).
     */
    public synchronized boolean verifyUrl(String url) {
        boolean verified = true;

        if ((checkReputation(url) == true)) {
            mLastVerificationTime = System.currentTimeMillis();
            verified = getRating();
        }
        return verified;
    }

    /** Clean up connection and client. */
    public synchronized void cleanUp() {
        FsLog.d(LOG_TAG, "cleanUp");
        nativeCleanUp();
    }

    /** Remove cache file(s). */
    public synchronized void removeCache() {
        FsLog.d(LOG_TAG, "removeCache");
        nativeRemoveCache();
    }

    private synchronized boolean checkReputation(String url) {
        FsLog.d(LOG_TAG, "checkReputation");
        return (nativeCheckReputation(url) == 0) ? true : false;
    }

    private synchronized boolean getRating() {
        FsLog.d(LOG_TAG, "getRating");
        return (nativeGetRating() == 0) ? false : true;
    }

    public OrspClient() {
        super();
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        mLastVerificationTime = settings.getLastVerificationTime().getTime(); // Load last verification time from settings


    }

    // Native methods for initializing and using fsorspclient library.
    private native int nativeResetConnection();

    private native int nativeInitialize();

    private native int nativeCheckReputation(String url);

    private native int nativeGetRating();

    private native void nativeCleanUp();

    private native int nativeRemoveCache();

    private long mLastVerificationTime = 0;
    private static final String LOG_TAG = "OrspClient";
}
