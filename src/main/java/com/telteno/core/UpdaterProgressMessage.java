package com.telteno.core;

/**
 * Set of int constants to notify the current information of updater progress.
 *
 */
public class UpdaterProgressMessage
{
    /**
     * Resets updater.
     */
    public static final int RESET_PROGRESS               = 0;
    
    /**
     * Information about Updater is connecting to MSP host/server.
     */
    public static final int CONNECTING_TO_HOST           = 1;
    
    /**
     * Information about Updater is checking for updates from MSP server.
     */
    public static final int CHECKING_UPDATES             = 2;
    
    /**
     * Information about having new software available from MSP server.
     */
    public static final int NEW_SOFTWARE_AVAILABLE       = 3;
    
    /**
     * Information about Updater is downloading activation files from MSP server.
     */
    public static final int DOWNLOADING_ACTIVATION_FILES = 4;
    
    /**
     * Information about Updater is downloading software files from MSP server.
     */
    public static final int DOWNLOADING_SOFTWARE_FILES   = 5;
    
    /**
     * Information about having activated subscription by Updater.
     */
    public static final int ACTIVATION_COMPLETE          = 6;
}
