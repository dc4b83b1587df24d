/*
 * Shows the Dashboard introduction page. On every view creation, it logs a screen view through the
 * shared analytics tracker and then returns a freshly inflated layout.
 */
package com.calleto.workers.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;

/**
 * A Fragment to display a message introducing the Dashboard feature.
 */
public class DashboardTutorialFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The tracker is a static field on the application class, so this screen name stays on it
        // until another screen overwrites it.
        Tracker t = SherpaApplication.tracker;
        t.setScreenName(getString(R.string.screen_tutorial_peek));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The view is not attached here; returning it unattached leaves attachment to the fragment
        // host.
        return inflater.inflate(
                R.layout.fragment_tutorial_dashboard,
                container,
                false);
    }
}
