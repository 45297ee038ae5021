/*
 * The software update package that the updater downloaded: its path and version are kept in the
 * application settings, and it waits for installation while it exists and is newer than the
 * installed version.
 */
package com.telteno.common;

import android.content.Context;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

import java.io.File;

public class SoftwareUpdatePackageUtility {
    public static String getSoftwareUpdatePackagePath() {
        return RuntimeEngine.getApplicationSettings().getSoftwareUpdatePackagePath();
    }

    public static String getSoftwareUpdatePackageVersion() {
        return RuntimeEngine.getApplicationSettings().getSoftwareUpdateFileVersion();
    }

    public static boolean isSoftwareUpdatePackageAvailable() {
        String path = getSoftwareUpdatePackagePath();
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static boolean isSoftwareUpdatePackagePendingInstallation(Context context) {
        return isSoftwareUpdatePackageAvailable()
                && compareVersion(context.getString(R.string.SOFTWARE_VERSION_NUMBER)) > 0;
    }

    /**
     * @return below zero, zero or above zero as the package is older than, the same as or newer
     *         than the given version; below zero when either version is unreadable.
     */
    public static int compareVersion(String version) {
        Version packageVersion = Version.make(getSoftwareUpdatePackageVersion());
        Version otherVersion = Version.make(version);
        if (packageVersion == null || otherVersion == null) {
            return -1;
        }
        return packageVersion.compareTo(otherVersion);
    }

    public static void deleteSoftwareUpdatePackage() {
        new File(getSoftwareUpdatePackagePath()).delete();
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setSoftwareUpdatePackagePath("");
        settings.setSoftwareUpdateFileVersion("");
    }

    private SoftwareUpdatePackageUtility() {
    }
}
