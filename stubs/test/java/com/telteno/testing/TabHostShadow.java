/*
 * Fills a gap in Robolectric's TabHost stand-in (ShadowTabHost), which keeps the tabs in a list of
 * its own but lacks clearAllTabs; the platform's clearAllTabs then fails on the widget that the
 * stand-in never set up. This one removes the tabs as the platform does. Registered in
 * robolectric.properties.
 */
package com.telteno.testing;

import static org.robolectric.shadow.api.Shadow.extract;

import android.view.View;
import android.widget.TabHost;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @RealObject
    private TabHost mTabHost;

    @Implementation
    protected void clearAllTabs() {
        List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(this, "tabSpecs");
        for (TabHost.TabSpec tab : tabs) {
            View indicator = ((ShadowTabHost.ShadowTabSpec) extract(tab)).getIndicatorAsView();
            if (indicator != null) {
                mTabHost.removeView(indicator);
            }
        }
        tabs.clear();
        ReflectionHelpers.setField(this, "currentTab", -1);
    }
}
