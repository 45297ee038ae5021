package com.telteno.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers to enable or disable components.
 */
public class Utility {

    /**
     * To enable/disable component.
     * 
     * @param context
     *                Caller's context.
     * @param component
     *                Component name.
     * @param enable
     *                Tells that we need set enable or disable.
     * @return False if nothing changed else true.
     */
    public static boolean setComponentEnabled(Context context, ComponentName component, boolean enable) {
        boolean success = false;
        PackageManager pm = context.getPackageManager();
        int status = pm.getComponentEnabledSetting(component);

        if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            status = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        int value = (enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        if (status != value) {
            pm.setComponentEnabledSetting(component, value, PackageManager.DONT_KILL_APP);
            success = true;
        }

        return success;
    }

    /**
     * To get component status.
     * 
     * @param context
     *                Caller's context.
     * @param component
     *                Component name.
     * @return True if the component is explicitly enabled else false.
     */
    public static boolean getComponentEnabled(Context context, ComponentName component) {
        PackageManager pm = context.getPackageManager();
        int status = pm.getComponentEnabledSetting(component);

        boolean enable = (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        return enable;
    }



}
