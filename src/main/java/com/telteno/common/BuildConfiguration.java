/*
 * Reads the IS_COMBO_SERVICE_BUILD boolean resource on the first call with a non-null context and
 * caches it in static fields for later calls.
 */
package com.telteno.common;

import android.content.Context;

import com.telteno.browser.R;

public class BuildConfiguration {
    private static boolean sIsComboServiceBuild = false;
    private static boolean sIsComboServiceBuildLoadedFromResource = false;

    public static boolean isComboServiceBuild(final Context context) {
        if (null == context) {
            return false;
        }

        // A separate flag is needed because false is both the default and a valid value; a null
        // context returns false without setting it.
        if (!sIsComboServiceBuildLoadedFromResource) {
            sIsComboServiceBuild = context.getResources().getBoolean(R.bool.IS_COMBO_SERVICE_BUILD);
            sIsComboServiceBuildLoadedFromResource = true;
        }
        return sIsComboServiceBuild;
    }
}
