/*
 * Shows the Pulse introduction page. Each view creation first records a screen view on the
 * application-wide tracker and then inflates the page layout.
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
 * A Fragment to display a message intro to the Pulse screen.
 */
public class PulseTutorialFragment extends Fragment {

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState) {

    // The screen name is set on the shared tracker, so it is sent with this hit and with any later
    // hit until it is changed.
    Tracker t = SherpaApplication.tracker;
    t.setScreenName(getString(R.string.screen_tutorial_peek));
    t.send(new HitBuilders.ScreenViewBuilder().build());

    // Inflated without attaching, as onCreateView requires.
    return inflater.inflate(
      R.layout.fragment_tutorial_pulse,
      container,
      false);
  }

}
