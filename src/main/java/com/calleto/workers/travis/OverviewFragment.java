/*
 * Chart overview screen shown during onboarding. Creating its view logs a "View_Travis_Chart"
 * event to Amplitude, Flurry and Answers. Pressing got_it stores that the overview is complete and
 * replaces the content of android.R.id.tabcontent with CompassFragment. Fields are injected in
 * onCreate, which runs before onCreateView.
 */
package com.calleto.workers.travis;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.compass.CompassFragment;
import com.calleto.workers.databinding.ActivityOverviewTravisBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import javax.inject.Inject;

public class OverviewFragment extends Fragment implements View.OnClickListener {
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;

    private ActivityOverviewTravisBinding overviewBinding;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables from resources can be used by AppCompat views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        overviewBinding = (ActivityOverviewTravisBinding)
                DataBindingUtil.inflate(inflater, R.layout.activity_overview_travis, container, false);
        overviewBinding.setFragment(this);

        // Log event in Analytics
        Amplitude.getInstance().logEvent("View_Travis_Chart");
        // Every call to onCreateView logs the event again, so a recreated view counts as another
        // view.
        FlurryAgent.logEvent("E_VIEW_TRAVIS_CHART");
        Answers.getInstance().logCustom(new CustomEvent("View_Travis_Chart"));

        return overviewBinding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies
        SherpaApplication.getComponent().inject(this);

        // Track screen
        helper.trackScreen("Overview Screen");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only got_it is handled; other ids fall through with no effect.
        switch (id) {
            case R.id.got_it:
                // Stored before switching screens, so GetStartedFragment's routing sends later
                // visits straight to CompassFragment.
                prefs.setOverviewComplete(true);
                getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new CompassFragment()).commit();
        }
    }
}
