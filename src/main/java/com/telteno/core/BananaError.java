package com.telteno.core;

/**
 * Banana specific error codes.
 */
public class BananaError {

    /**
     * Error in inserting record.
     */
    public static final int ERR_INSERT_RECORD = -90001;

    /**
     * Error in removing record.
     */
    public static final int ERR_REMOVE_RECORD = -90002; 

    /**
     * The storage is full.
     */
    public static final int ERR_STORAGE_FULL = -90003;
}
