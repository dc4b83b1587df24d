/*
 * Shows the Expenses introduction page. It sends an analytics screen view each time the view is
 * created, then inflates its layout.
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
 * A Fragment to display a message introducing the Expenses feature.
 */
public class ExpensesTutorialFragment extends Fragment {

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState) {

    // The screen name must be set before the send because the hit carries the tracker's current
    // screen name.
    Tracker t = SherpaApplication.tracker;
    t.setScreenName(getString(R.string.screen_tutorial_chat));
    t.send(new HitBuilders.ScreenViewBuilder().build());

    // With attachToRoot false, the container only supplies layout parameters.
    return inflater.inflate(
      R.layout.fragment_tutorial_expenses,
      container,
      false);
  }

}
