package com.calleto.workers;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and puts each indicator into the host
 * itself, so the TabWidget stays empty and MainActivity's tab lookups find no tab. This shadow
 * implements nothing: TabHost and its TabSpec run as Android's own code (robolectric.properties names it).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab spec, likewise as written. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
