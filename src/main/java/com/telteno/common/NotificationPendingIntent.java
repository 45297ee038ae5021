/*
 * Turns a NotificationHandler type into a PendingIntent for the notification's click action.
 * Create picks an intent builder by type. An available update opens the updater activity, a
 * pending installation opens the system package installer, and every other type opens the main
 * activity. The chosen intent is then wrapped with PendingIntent.getActivity.
 */
package com.telteno.common;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.fsms.MainActivity;
import com.telteno.fsms.UpdaterActivity;

import java.io.File;

/** Creates intents to start particular activities when the status bar notification is clicked. */
public class NotificationPendingIntent
 {
  /** Creates pending intent for given context and notificationType. */
  public static PendingIntent Create(final Context context, final int notificationType)
   {
    PendingIntent pendingIntent = null;
    // With a null context no intent is built and null is returned.
    if (context != null)
     {
      Intent notificationIntent;
      switch (notificationType)
       {
       case NotificationHandler.NotificationType.SOFTWARE_UPDATE_IS_AVAILABLE:
        {
         notificationIntent = NotificationPendingIntent.createUpdaterActivityIntent(context);
        }
        break;
       case NotificationHandler.NotificationType.SOFTWARE_UPDATE_IS_PENDING_INSTALLATION:
        {
         notificationIntent = NotificationPendingIntent.createPackageInstallerActivityIntent(context);
        }
        break;
       default:
        {
         notificationIntent = NotificationPendingIntent.createMainActivityIntent(context);
        }
        break;
       }

      // Request code 0 and flags 0 are used for every type. Pending intents whose intents differ
      // only in extras count as the same, so the differing components here are what keep the types
      // apart.
      pendingIntent = PendingIntent.getActivity(context,
         0,
         notificationIntent,
         0);
     }
    return pendingIntent;
   }
  
  /** Creates intent which starts the UpdaterActivity. */
  private static Intent createUpdaterActivityIntent(final Context context)
   {
    Intent notificationIntent = new Intent(context, UpdaterActivity.class);

    // Extra values that will be passed as intent parameters.
    ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();

    // The extras describe a run for the stored subscription number that is neither an activation
    // nor a manual update.
    notificationIntent.putExtra("com.telteno.core.UpdaterParameterSubscriptionNumber",
       applicationSettings.getSubscriptionNumber());
    notificationIntent.putExtra("com.telteno.core.UpdaterParameterIsActivation", false);
    notificationIntent.putExtra("com.telteno.core.UpdaterParameterIsManualUpdate",
       false);

    return notificationIntent;
   }

  /** Creates intent which starts the Package Installer Activity. */
  private static Intent createPackageInstallerActivityIntent(final Context context)
   {
    // The package path comes from SoftwareUpdatePackageUtility. The intent opens that file as an
    // APK in the platform package installer, which is named explicitly by package and class.
    File packageFile = new File(SoftwareUpdatePackageUtility.getSoftwareUpdatePackagePath());

    Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
    notificationIntent.setComponent(new ComponentName("com.android.packageinstaller",
    "com.android.packageinstaller.PackageInstallerActivity"));
    notificationIntent.setDataAndType(Uri.fromFile(packageFile),
       "application/vnd.android.package-archive");

    return notificationIntent;
   }

  /**
   * Creates intent which starts the main activity in the same way as the
   * launcher does.
   */
  private static Intent createMainActivityIntent(final Context context)
   {
    Intent notificationIntent = new Intent(context, MainActivity.class);
    notificationIntent.setAction(Intent.ACTION_MAIN);
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // FLAG_ACTIVITY_NEW_TASK is needed because the PendingIntent may fire outside any activity
    // task, as it does from the status bar.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return notificationIntent;
   }
 }
