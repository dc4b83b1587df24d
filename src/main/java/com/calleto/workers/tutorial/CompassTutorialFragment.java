/*
 * Shows the Compass introduction page. Each time its view is created, it reports a screen view
 * through the application-wide analytics tracker and then inflates a fixed layout.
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
 * A Fragment to display a message introducing the Compass feature.
 */
public class CompassTutorialFragment extends Fragment {

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        // The name is set on the shared tracker first because the built hit is sent with whatever
        // screen name the tracker holds at that moment.
        Tracker t = SherpaApplication.tracker;
        t.setScreenName(getString(R.string.screen_tutorial_peek));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Passing false lets the fragment machinery attach the returned view to the container.
        return inflater.inflate(
            R.layout.fragment_tutorial_compass,
            container,
            false);
    }
}
