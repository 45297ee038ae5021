/*
 * Takes a package file URI from its launching intent, checks that it names an existing regular
 * file, and hands it to the system package installer. Checking and launching start from onResume.
 * mIsPackageInstallerRunning lets a resume after the installer launch be told apart from the first
 * one, and onActivityResult clears it. Every outcome, including the installer returning, reports
 * to the caller through setResultAndFinish.
 */
package com.telteno.fsms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telteno.common.ActivityResult;
import com.telteno.common.FsLog;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstallerActivity extends Activity {
    private static final String LOG_TAG = "InstallerActivity";
    private static final String PACKAGE_INSTALLER_PACKAGE_NAME = "com.android.packageinstaller";
    private static final String PACKAGE_INSTALLER_CLASS_NAME = "com.android.packageinstaller.PackageInstallerActivity";
    private static final int INSTALL_PACKAGE_REQUEST_CODE = 1001;

    /**
     * Set only after the installer was launched and until a result comes back.
     */
    private boolean mIsPackageInstallerRunning = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume with the flag still set means the installer was launched but no result arrived
        // first; the activity ends with a failure rather than launching it again.
        if(mIsPackageInstallerRunning) {
            FsLog.e(LOG_TAG, "onResume() - mIsPackageInstallerRunning flag is set. Finish activity");
            setResultAndFinish(ActivityResult.RESULT_PACKAGE_INSTALLATION_FAILED);            
        } else {
            startSoftwareInstallation();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 0 equals Activity.RESULT_CANCELED and is what an unknown request code reports.
        int packageInstallerActivityResult = 0;
        switch (requestCode) {
            case INSTALL_PACKAGE_REQUEST_CODE:
                // The installer's own resultCode is not read; this request code always maps to the
                // failure result.
                packageInstallerActivityResult = ActivityResult.RESULT_PACKAGE_INSTALLATION_FAILED;
                mIsPackageInstallerRunning = false;
                break;
            default:
                FsLog.e(LOG_TAG, "Unknown request code!!");
                break;
    }
        setResultAndFinish(packageInstallerActivityResult);
    }
    
    private void startSoftwareInstallation() {
        Intent installerIntent = getIntent();
        Uri softwarePackageUri = installerIntent.getData();

        // Checks run before any launch, so a bad URI never reaches the installer.
        if (!isSoftwarePackageFileValid(softwarePackageUri)) {
            setResultAndFinish(ActivityResult.RESULT_INVALID_PACKAGE_FILE);
            return;
        }

        if (!startPackageInstallerActivity(softwarePackageUri)) {
            setResultAndFinish(ActivityResult.RESULT_PACKAGE_INSTALLATION_FAILED);            
        }
    }

    /**
     * Returns true only for a non-null URI whose path names an existing regular file with a
     * non-empty name that can be opened for append; a failed open is logged and yields false.
     */
    private boolean isSoftwarePackageFileValid(Uri packageUri) {
        boolean isValid = false;

        if (packageUri == null) {
            isValid = false;
        } else {
            String softwarePackageFilePath = packageUri.getPath();
            if (softwarePackageFilePath == null) {
                isValid = false;
            } else {
                File softwarePackageFile = new File(softwarePackageFilePath);
                if (softwarePackageFile.exists() && softwarePackageFile.isFile()) {
                    String fileName = softwarePackageFile.getName();
                    if (fileName.length() <= 0) {
                        isValid = false;
                    } else {
                        // openFileOutput works in this app's private files directory, so it opens
                        // or creates a file of the same name there, not the file at the URI path.
                        try {
                            // Appending opens the file without truncating the package it holds.
                            FileOutputStream fileOutputStream = openFileOutput(fileName, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
                            fileOutputStream.close();
                            isValid = true;
                        } catch (FileNotFoundException fnfException) {
                            FsLog.e(LOG_TAG, fnfException.getMessage());
                        } catch (IOException ioException) {
                            FsLog.e(LOG_TAG, ioException.getMessage());
                        }
                    }
                } else {
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Needs a non-null URI and non-null application settings, which are only checked here. The
     * intent names the system installer by a fixed package and class, so a missing component
     * throws ActivityNotFoundException, which is logged and gives false.
     */
    private boolean startPackageInstallerActivity(Uri packageUri) {
        boolean isActivityStarted = false;
        
        if (packageUri != null) {
            ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();

            if (applicationSettings != null) {
                isActivityStarted = false;
                try {
                    Intent packageInstallerIntent = new Intent(Intent.ACTION_VIEW);
                    packageInstallerIntent.setComponent(new ComponentName(PACKAGE_INSTALLER_PACKAGE_NAME,
                            PACKAGE_INSTALLER_CLASS_NAME));
                    packageInstallerIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");
                    startActivityForResult(packageInstallerIntent, INSTALL_PACKAGE_REQUEST_CODE);
                    isActivityStarted = true;
                } catch (ActivityNotFoundException exception) {
                    FsLog.e(LOG_TAG, "startPackageInstallerActivity" + exception.getMessage());
                }
                
                // Records the launch so onResume and onActivityResult can tell it happened.
                mIsPackageInstallerRunning = isActivityStarted;            
            }
        }
        
        return isActivityStarted;
    }

    /**
     * setResult comes before finish so the caller receives the code.
     */
    private void setResultAndFinish(int returnCode) {
        setResult(returnCode);
        finish();
    }
}
