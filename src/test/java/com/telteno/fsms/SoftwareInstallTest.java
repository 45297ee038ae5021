/*
 * Installing a downloaded software update: the updater screen offers the package recorded in the
 * settings, and InstallerActivity hands it to the system's package installer.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.telteno.browser.R;
import com.telteno.common.SoftwareUpdatePackageUtility;
import com.telteno.core.RuntimeEngine;
import com.telteno.testing.Phone;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftwareInstallTest {
    @Test
    public void waitingPackageGoesToTheInstaller() throws Exception {
        // A 100-byte file in the app's files directory, whose path and version are stored as a
        // downloaded software update package.
        File update = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(update)) {
            out.write(new byte[100]);
        }
        RuntimeEngine.getApplicationSettings().setSoftwareUpdatePackagePath(update.getPath());
        RuntimeEngine.getApplicationSettings().setSoftwareUpdateFileVersion("2.0.0");

        // A manual update check that is not an activation. With a package waiting, the updater
        // first offers to install it, naming version 2.0.0 in the message.
        Intent check = new Intent().putExtra("com.telteno.core.UpdaterParameterSubscriptionNumber", "ABCD1234EFGH")
                .putExtra("com.telteno.core.UpdaterParameterIsActivation", false)
                .putExtra("com.telteno.core.UpdaterParameterIsManualUpdate", true);
        UpdaterActivity updater = Robolectric.buildActivity(UpdaterActivity.class, check).setup().get();
        assertEquals(updater.getString(R.string.NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION, "2.0.0"), Phone.dialogMessage());
        // Agreeing starts InstallerActivity for a result.
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(updater).getNextStartedActivityForResult().intent;
        assertEquals(InstallerActivity.class.getName(), install.getComponent().getClassName());

        // The installer is built from that intent. It must pass the file to
        // com.android.packageinstaller, with the APK MIME type and the file's path as data.
        InstallerActivity installer = Robolectric.buildActivity(InstallerActivity.class, install).setup().get();
        Intent system = shadowOf(installer).getNextStartedActivityForResult().intent;
        assertEquals("com.android.packageinstaller", system.getComponent().getPackageName());
        assertEquals("application/vnd.android.package-archive", system.getType());
        assertEquals(update.getPath(), system.getData().getPath());
        // The file is still 100 bytes after the handover.
        assertEquals(100, update.length());
    }

    @Test
    public void packageOfUnreadableVersionIsNotOffered() throws Exception {
        File update = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
        // An empty file recorded with the four-part version 2.0.0.1. With these settings the
        // utility must report no package pending.
        new FileOutputStream(update).close();
        RuntimeEngine.getApplicationSettings().setSoftwareUpdatePackagePath(update.getPath());
        RuntimeEngine.getApplicationSettings().setSoftwareUpdateFileVersion("2.0.0.1");
        assertFalse(SoftwareUpdatePackageUtility.isSoftwareUpdatePackagePendingInstallation(RuntimeEnvironment.getApplication()));
    }
}
