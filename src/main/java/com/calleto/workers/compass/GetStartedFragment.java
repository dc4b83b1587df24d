/*
 * Shows the get-started screen and, when its button is tapped, fills the shared tab content area
 * with the next onboarding step. onCreate injects dependencies and logs the screen view.
 * onCreateView then inflates the bound layout, applies the injected font and staggers fade-ins
 * over five views. The click handler records that getting started was pressed, then reads stored
 * flags to choose the login, waiting list, overview or compass fragment.
 */
package com.calleto.workers.compass;

import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.databinding.ActivityGetStartedBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import javax.inject.Inject;

public class GetStartedFragment extends Fragment implements View.OnClickListener {
  @Inject Typeface luminariFont;
  @Inject EventsLoggingHelper helper;
  @Inject SharedPrefsHelper prefs;

  private ActivityGetStartedBinding binding;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must come before trackScreen, which uses the injected helper.
    SherpaApplication.getComponent().inject(this);
    helper.trackScreen("Get Started Screen");
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.activity_get_started, container, false);
    // Exposes this fragment to the layout through the binding variable.
    binding.setFragment(this);
    binding.title.setTypeface(luminariFont);
    setupAnimations();
    return binding.getRoot();
  }

  private void setupAnimations() {
    // Each view gets its own animation so the offsets can differ: view i starts 200*i ms late, so
    // the fifth view (i = 4) begins after 800 ms.
    Animation[] anims = new Animation[5];
    for (int i = 0; i < anims.length; i++) {
      anims[i] = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
      anims[i].setStartOffset(200 * i);
    }
    binding.logoLayout.startAnimation(anims[0]);
    binding.mainText.startAnimation(anims[1]);
    binding.getStarted.startAnimation(anims[2]);
    binding.poweredBy.startAnimation(anims[3]);
    binding.calletoLogo.startAnimation(anims[4]);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.get_started) {
      prefs.setGettingStarted(true);
      // Checks run in this order: a user who is not signed in goes to login; a signed-in user on
      // the waiting list goes to the waiting list; anyone else sees the overview until it is
      // complete, then the compass.
      if (prefs.getUberSignedIn()) {
        if (!prefs.getWaitingList()) {
          if (prefs.getOverviewComplete()) {
            // replace removes whatever fragment is in the tab container, this one included, and
            // nothing is added to the back stack.
            getFragmentManager().beginTransaction().replace(
                android.R.id.tabcontent, new CompassFragment())
                .commit();
          } else {
            getFragmentManager().beginTransaction().replace(
                android.R.id.tabcontent, new OverviewFragment())
                .commit();
          }
        } else {
          getFragmentManager().beginTransaction().replace(
              android.R.id.tabcontent, new WaitingListFragment())
              .commit();
        }
      } else {
        getFragmentManager().beginTransaction().replace(
            android.R.id.tabcontent, new UberLoginFragment())
            .commit();
      }
    }
  }
}
