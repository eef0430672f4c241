package com.evritec.sifa;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks the TabWidget up on the activity, which fails for a tab host
 * in a fragment whose view is not attached yet (ChartsVFragment, ChartsHFragment): it is looked up
 * in the tab host itself, as TabHost.setup() does on a device. Registered for all tests in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class TabWidgetShadow extends ShadowTabHost {
    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return (TabWidget) realView.findViewById(android.R.id.tabs);
    }
}
