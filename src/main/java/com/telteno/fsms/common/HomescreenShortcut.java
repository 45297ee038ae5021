/*
 * Adds and removes a home-screen shortcut to BrowserActivity by broadcasting launcher intents, and
 * records in the shared ApplicationSettings whether a shortcut exists, its label and the locale of
 * that label. The created flag guards both directions, so repeated create or remove calls send no
 * second broadcast. A locale change triggers removal followed by creation, which relabels the
 * shortcut.
 */
package com.telteno.fsms.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Parcelable;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

/**
 * Utility class to create shortcut to Browser on Android Home screen.
 */

public class HomescreenShortcut {

    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Creates a browser shortcut on Android home-screen.
     * 
     * @param context Context
     */
    public static void createHomescreenShortcut(Context context) {

        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();

        // Only sends when no shortcut is recorded, so calling this on every start does not add
        // duplicate icons.
        if (settings.getIsShortcutCreated() == false) {

            // The launch intent the shortcut fires; removal rebuilds it the same way so both
            // broadcasts describe the same shortcut.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClass(context, BrowserActivity.class);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // Read in the current locale and saved below, so removal can still name the installed
            // shortcut after the resources switch language.
            String shortcutLabel = context.getString(R.string.BROWSER_SHORTCUT_NAME);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context,
                    R.drawable.fsms_safe_web);

            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

            intent.setAction(INSTALL_SHORTCUT);
            context.sendBroadcast(intent);
            // Flag and label are recorded right after the broadcast, whether or not the launcher
            // acted on it.
            settings.setIsShortcutCreated(true);
            settings.setShortcutLabelName(shortcutLabel);

            // Store the locale used when the shortcut was created, so that a
            // later locale change can be detected and the label updated.
            settings.setShortcutLabelNameLocale(context.getResources().getConfiguration().locale
                    .toString());
        }

    }

    /**
     * Re-creates the shortcut when the app runs in a different locale than
     * the one the shortcut was created in, so its label gets updated.
     * 
     * @param context Context
     */
    public static void updateShortcutLabelIfLocaleChanged(Context context) {
        if (isLocaleChanged(context)) {

            // Remove old shortcut and create a new one.
            removeHomescreenShortcut(context);
            // Order matters: removal clears the created flag, and without that
            // createHomescreenShortcut would skip and no relabelled shortcut would appear.
            createHomescreenShortcut(context);
        }
    }

    /**
     * Undo Create shortcut by removing the home screen shortcut.
     */
    public static void removeHomescreenShortcut(Context context) {

        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();

        if (settings.getIsShortcutCreated() == true) {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

            shortcutIntent.setClass(context, BrowserActivity.class);
            Intent intent = new Intent();

            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

            // Uses the stored label rather than the resource string, which after a locale change
            // would already be in the new language.
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, settings.getShortcutLabelName());

            intent.setAction(UNINSTALL_SHORTCUT);
            context.sendBroadcast(intent);
            settings.setIsShortcutCreated(false);
        }
    }

    /**
     * Checks if Locale has changed after the Homescreen Shortcut was created.
     * 
     * @param context Context
     * @return True if Locale changed.
     */
    private static boolean isLocaleChanged(Context context) {
        boolean isLocaleChanged = false;
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();

        // With no shortcut recorded, this returns false whatever the locale.
        if (settings.getIsShortcutCreated()) {

            Configuration config = context.getResources().getConfiguration();
            String locale_now = config.locale.toString();
            // Compares full locale strings, so "en_US" against "en_GB" counts as a change too.
            isLocaleChanged = !locale_now.equals(settings.getShortcutLabelNameLocale());
        }
        return isLocaleChanged;
    }

}
