/*
 * Shows the waiting-list screen, checks with the backend whether the user is still waiting and
 * moves the tab on once they are not. The check runs each time the view is created. When the user
 * is released, it clears the stored waiting-list flag and replaces this fragment in the tab
 * content with CompassFragment if the overview is complete, or OverviewFragment otherwise. The
 * same replacement follows a matching result from AccessCodeActivity. The buttons share a referral
 * link, open a companion app or its store page, and start access-code entry.
 */
package com.calleto.workers.travis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.compass.AccessCodeActivity;
import com.calleto.workers.compass.CompassFragment;
import com.calleto.workers.databinding.ActivityWaitingListTravisBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.network.WaitListStatusResult;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WaitingListFragment extends Fragment implements View.OnClickListener {

    private ActivityWaitingListTravisBinding binding;
    /**
     * Set in onAttach; used as the Context for toasts, the share builder and launching activities.
     */
    private Activity activity;
    /**
     * Collects the status request so onDestroy can cancel it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject @Named("base") Endpoints endpoints;
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_waiting_list_travis, container, false);
        binding.setFragment(this);
        // Called from onCreateView rather than onCreate, so the check repeats whenever the view is
        // recreated and the binding already exists when results arrive.
        getWaitingListStatus();

        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before helper is used on the next line.
        SherpaApplication.getComponent().inject(this);
        helper.trackScreen("Waiting List Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onAttach(Context context) {
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the access-code launch in onClick. The replacement happens only
        // for result code 2 from that activity; any other result leaves this screen in place.
        if (requestCode == 1 && resultCode == 2) {
            if (prefs.getOverviewComplete()) {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.tabcontent, new CompassFragment())
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.tabcontent, new OverviewFragment())
                        .commit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_drivers:
                // The referral code is read through the static SharedPrefHelper, not the injected
                // prefs, and formatted into the link, which is then formatted into the share text.
                String link = getString(R.string.referral_link, SharedPrefHelper.getReferralCode(activity));
                String shareText = getString(R.string.referral_text, link);
                ShareCompat.IntentBuilder.from(activity)
                        .setText(shareText)
                        .setType("text/plain")
                        .setChooserTitle("Share to")
                        .startChooser();
                break;
            case R.id.share_on_pulse:
                openPulse();
                break;
            case R.id.access_code:
                Intent intent = new Intent(activity, AccessCodeActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Shows the progress view, fetches the status for the stored user and hides the view again on
     * either outcome.
     */
    private void getWaitingListStatus() {
        binding.waitingListStatus.setVisibility(View.VISIBLE);
        final int userId = prefs.getUserId();
        // observeOn is listed before subscribeOn, but subscribeOn still moves the request to the
        // IO scheduler, and results are still delivered on the main thread.
        subscriptions.add(endpoints.getWaitlistStatus(userId, prefs.getApiKey(), userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<WaitListStatusResult>() {
                    @Override
                    public void call(WaitListStatusResult result) {
                        binding.waitingListStatus.setVisibility(View.GONE);
                        // Nothing changes while the user is still on the list.
                        if (!result.isOnWaitingList()) {
                            prefs.setWaitingList(false);
                            Toast.makeText(activity, "Hurray you are out of the waiting list!", Toast.LENGTH_SHORT).show();
                            if (prefs.getOverviewComplete()) {
                                // commitAllowingStateLoss lets the swap go through even if the
                                // reply arrives after the activity saved its state, at the cost
                                // that this transaction may be lost on restore.
                                getFragmentManager().beginTransaction()
                                        .replace(android.R.id.tabcontent, new CompassFragment())
                                        .commitAllowingStateLoss();
                            } else {
                                getFragmentManager().beginTransaction()
                                        .replace(android.R.id.tabcontent, new OverviewFragment())
                                        .commitAllowingStateLoss();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        binding.waitingListStatus.setVisibility(View.GONE);
                        Toast.makeText(activity, "An error ocurred", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Launches a specific app component by explicit class name; if that throws for any reason, the
     * store page is opened instead.
     */
    private void openPulse() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.calleto.pulse", "com.calleto.pulse.MainActivity");
            startActivity(intent);
        } catch(Exception e) {
            // The update hint is shown only for an exception whose simple class name is
            // SecurityException, as thrown when the target activity is not available to this app.
            // A missing app raises ActivityNotFoundException and goes straight to the store link.
            if (e.getClass().getSimpleName().equals("SecurityException")) {
                Toast.makeText(activity, R.string.update_pulse, Toast.LENGTH_SHORT).show();
            }
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(getString(R.string.pulse_store_link)));
            startActivity(webIntent);
        }
    }
}
