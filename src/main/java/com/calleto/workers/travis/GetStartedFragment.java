/*
 * Onboarding screen that fades in its views one after another and, when the get-started button is
 * pressed, records that fact and replaces the content of android.R.id.tabcontent with the next
 * screen. The next screen is chosen from stored preferences: login, waiting list, overview or
 * compass. Fields are injected in onCreate through the application component. That has to happen
 * before trackScreen and before onCreateView uses luminariFont. The data binding is handed this
 * fragment, which also serves as a View.OnClickListener.
 */
package com.calleto.workers.travis;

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
import com.calleto.workers.compass.CompassFragment;
import com.calleto.workers.databinding.ActivityGetStartedTravisBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import javax.inject.Inject;

public class GetStartedFragment extends Fragment implements View.OnClickListener{
    /**
     * These three fields stay null until onCreate runs the component injection.
     */
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;
    @Inject Typeface luminariFont;

    private ActivityGetStartedTravisBinding getStartedBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies
        SherpaApplication.getComponent().inject(this);

        // Track screen
        helper.trackScreen("Get Started Screen");
    }

    @Override
    public void onClick(View v) {
        // Only the get_started id is handled; clicks from any other view are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.get_started:
                // Set before any navigation, so it is recorded whichever screen comes next.
                prefs.setGettingStarted(true);
                // Not signed in leads to UberLoginFragment; signed in and on the waiting list
                // leads to WaitingListFragment; signed in, not waiting and overview complete leads
                // to CompassFragment; otherwise OverviewFragment.
                if (prefs.getUberSignedIn()) {
                    if (!prefs.getWaitingList())
                        if (prefs.getOverviewComplete())
                            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new CompassFragment()).commit();
                        else
                            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new OverviewFragment()).commit();
                    else
                        getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new WaitingListFragment()).commit();
                }
                else
                    getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new UberLoginFragment()).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        getStartedBinding = (ActivityGetStartedTravisBinding)
                DataBindingUtil.inflate(inflater, R.layout.activity_get_started_travis, container, false);
        getStartedBinding.setFragment(this);

        // Set Fonts
        getStartedBinding.title.setTypeface(luminariFont);

        // Animation
        setupAnimations();

        return getStartedBinding.getRoot();
    }

    private void setupAnimations() {
        // One Animation per view, so each can carry its own start offset; offsets are 200 * i ms,
        // giving 0, 200, 400, 600 and 800.
        Animation[] views = new Animation[5];
        for (int i = 0; i < views.length; i++) {
            views[i] = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            views[i].setStartOffset(200 * i);
        }

        // The logo starts at once and the bottom logo last, at 800 ms.
        getStartedBinding.logoLayout.startAnimation(views[0]);
        getStartedBinding.mainText.startAnimation(views[1]);
        getStartedBinding.getStarted.startAnimation(views[2]);
        getStartedBinding.poweredBy.startAnimation(views[3]);
        getStartedBinding.calletoLogo.startAnimation(views[4]);
    }
}
