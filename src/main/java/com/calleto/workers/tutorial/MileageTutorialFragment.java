/*
 * Shows the Mileage introduction page. It reports a screen view to the shared tracker whenever its
 * view is built, then inflates its layout.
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
 * A Fragment to display a message introducing the Mileage feature.
 */
public class MileageTutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The screen view is sent again on every recreation, such as after rotation, because it
        // lives in onCreateView rather than in a one-time hook.
        Tracker t = SherpaApplication.tracker;
        t.setScreenName(getString(R.string.screen_tutorial_mileage));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Returned unattached; the host adds it to the container.
        return inflater.inflate(R.layout.fragment_tutorial_mileage, container, false);
    }
}
