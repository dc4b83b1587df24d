/*
 * Shows a one-time overview and, when the got_it view is clicked, records that the overview is
 * complete and replaces itself in the tab content container with CompassFragment. Injection in
 * onCreate comes before onCreateView, so helper and prefs are set before the layout is bound or
 * any click arrives.
 */
package com.calleto.workers.compass;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.databinding.ActivityOverviewBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import javax.inject.Inject;

public class OverviewFragment extends Fragment implements View.OnClickListener {
    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources work on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ActivityOverviewBinding binding;
    @Inject EventsLoggingHelper helper;
    @Inject SharedPrefsHelper prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_overview,
                container, false);
        binding.setFragment(this);
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SherpaApplication.getComponent().inject(this);
        helper.trackScreen("Overview Screen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.got_it:
                // Saved before the switch so UberLoginFragment and WaitingListFragment later skip
                // this screen and open the compass directly.
                prefs.setOverviewComplete(true);
                getFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                        new CompassFragment()).commit();
                break;
        }
    }
}
