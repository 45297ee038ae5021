/*
 * Result codes passed back through startActivityForResult(). The update and package codes are
 * offsets from Activity.RESULT_FIRST_USER, so they stay clear of the platform's RESULT_OK.
 */
package com.telteno.common;

import android.app.Activity;

/**
 * This class contains various result codes used for operations executed through
 * the startActivityForResult() method.
 */
public class ActivityResult {
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;

    // Constant RESULT_FIRST_USER defined in Android Activity class
    public static final int ANDROID_USER_DEFINED = Activity.RESULT_FIRST_USER;

    // Event result constants
    public static final int RESULT_UPDATE_ONGOING = ANDROID_USER_DEFINED;
    /**
     * RESULT_FIRST_USER is 1 on Android, so these codes are 3 through 7.
     */
    public static final int RESULT_UPDATE_SUCCESSFUL = ANDROID_USER_DEFINED + 2;
    public static final int RESULT_UPDATE_FAILED = ANDROID_USER_DEFINED + 3;
    public static final int RESULT_UPDATE_CANCELED = ANDROID_USER_DEFINED + 4;
    public static final int RESULT_INVALID_PACKAGE_FILE = ANDROID_USER_DEFINED + 5;
    public static final int RESULT_PACKAGE_INSTALLATION_FAILED = ANDROID_USER_DEFINED + 6;
}
