/*
 * Shows the waiting-list screen and, each time its view is created, asks the backend for the
 * user's waitlist status; once off the list the user is sent to CompassFragment or, if the
 * overview is not yet done, OverviewFragment. Entering an access code in AccessCodeActivity leads
 * to the same switch through onActivityResult, and the screen can also share a referral link or
 * open the Pulse app. Injection in onCreate precedes the status call in onCreateView.
 */
package com.calleto.workers.compass;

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
import com.calleto.workers.databinding.ActivityWaitingListBinding;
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

    private ActivityWaitingListBinding binding;
    @Inject @Named("base") Endpoints endpoints;
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set in onAttach; serves as context for toasts, the access-code intent, the referral code and
     * the share sheet, and assumes the host is an Activity.
     */
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_waiting_list,
                container, false);
        binding.setFragment(this);
        // Called after inflate because it shows binding.waitingListStatus; it runs on every view
        // creation, so returning to this screen checks the status again.
        getWaitingListStatus();
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Only request code 1, used when AccessCodeActivity is started in onClick, together with
        // result code 2 moves on; any other result keeps the user on this screen.
        if (requestCode == 1 && resultCode == 2) {
            if (prefs.getOverviewComplete()) {
                getFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                        new CompassFragment()).commit();
            } else {
                getFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                        new OverviewFragment()).commit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.access_code:
                startActivityForResult(new Intent(activity, AccessCodeActivity.class), 1);
                break;
            case R.id.invite_drivers:
                // The referral code comes from the static SharedPrefHelper with the activity as
                // context, not from the injected prefs.
                final String referralLink = getString(R.string.referral_link,
                        SharedPrefHelper.getReferralCode(activity));
                ShareCompat.IntentBuilder.from(activity)
                        .setText(getString(R.string.referral_text, referralLink))
                        .setType("text/plain")
                        .setChooserTitle("Share to")
                        .startChooser();
                break;
            case R.id.share_on_pulse:
                openPulse();
        }
    }

    private void getWaitingListStatus() {
        binding.waitingListStatus.setVisibility(View.VISIBLE);
        final int id = prefs.getUserId();

        // The user id fills two parameters; subscribeOn runs the request on io and observeOn
        // brings the result to the main thread.
        subscriptions.add(
                endpoints.getWaitlistStatus(id, prefs.getApiKey(), id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<WaitListStatusResult>() {
                            @Override
                            public void call(WaitListStatusResult waitListStatusResult) {
                                binding.waitingListStatus.setVisibility(View.GONE);
                                // While still on the list nothing else happens beyond hiding the
                                // indicator; leaving it clears the stored flag so
                                // UberLoginFragment stops sending the user here.
                                if (!waitListStatusResult.isOnWaitingList()) {
                                    prefs.setWaitingList(false);
                                    Toast.makeText(activity,
                                            "Hurray you are out of the waiting list!",
                                            Toast.LENGTH_SHORT).show();
                                    if (prefs.getOverviewComplete()) {
                                        // commitAllowingStateLoss, because the response may arrive
                                        // after the activity saved its state, when a plain commit
                                        // throws IllegalStateException; the transaction can then
                                        // be lost if that state is restored.
                                        getFragmentManager().beginTransaction().replace(
                                                android.R.id.tabcontent,
                                                new CompassFragment()).commitAllowingStateLoss();
                                    } else {
                                        getFragmentManager().beginTransaction().replace(
                                                android.R.id.tabcontent,
                                                new OverviewFragment()).commitAllowingStateLoss();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                binding.waitingListStatus.setVisibility(View.GONE);
                                // Errors only toast; the user stays on this screen and the status
                                // is checked again the next time the view is created.
                                Toast.makeText(activity, "An error ocurred",
                                        Toast.LENGTH_SHORT).show();
                            }
                        })
        );
    }

    private void openPulse() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // An explicit component, so startActivity throws ActivityNotFoundException when that
            // app is missing instead of showing a chooser.
            intent.setClassName("com.calleto.pulse", "com.calleto.pulse.MainActivity");
            startActivity(intent);
        } catch (Exception e) {
            // Matches the exception by its simple class name; only then is the update toast shown,
            // and every failure, this one included, opens the store link.
            if (e.getClass().getSimpleName().equals("SecurityException")) {
                Toast.makeText(activity, R.string.update_pulse, Toast.LENGTH_SHORT).show();
            }
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.pulse_store_link))));
        }
    }

}
