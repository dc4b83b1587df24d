package com.calleto.workers;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost (and its TabSpec) run its own code: Robolectric's built-in shadow keeps the tabs in a list of its
 * own and never puts the indicators in the TabWidget, where MainActivity looks them up.
 * Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
