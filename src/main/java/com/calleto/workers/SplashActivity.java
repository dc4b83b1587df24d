/*
 * Routes app start to the tutorial, onboarding or main screen. After injection it resets app-wide
 * flags and the launcher badge. It sends users without a finished tutorial, or without a saved api
 * key, user id and zendriver id, to TutorialActivity. Otherwise it fetches membership status off
 * the main thread, saves the premium flag and expiration date, and hands control to
 * checkUserState. A failed request takes the same route using the stored expiration date, and each
 * branch finishes this activity after starting the next one.
 */
package com.calleto.workers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.network.UserMembershipResult;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SplashActivity extends AppCompatActivity {

    CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject
    @Named("base")
    Endpoints endpoints;
    @Inject
    SharedPrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Must run before the membership request below reads endpoints and prefs, because both
        // fields stay null until injection sets them.
        SherpaApplication.getComponent().inject(this);

        SherpaApplication.isReadSpecial = false;
        SherpaApplication.isReadMembership = false;
        SherpaApplication.isRefreshEarn = true;
        SherpaApplication.isStarted = true;
        SherpaApplication.appBadgeCount = 0;
        // Clears the launcher icon count so it matches appBadgeCount, which was just reset to
        // zero.
        ShortcutBadger.removeCount(this);

        if (SharedPrefHelper.getTutorialComplete(this)) {
            // A finished tutorial is not enough on its own: a missing api key, or a user id or
            // zendriver id of zero, also sends the user back to the tutorial.
            if (SharedPrefHelper.getApiKey(this) == null
                    || SharedPrefHelper.getUserId(this) == 0
                    || SharedPrefHelper.getZendriverId(this) == 0) {
                startActivity(new Intent(this, TutorialActivity.class));
                finish();
            } else {
                // The request runs on the io scheduler, and its callbacks, which start the next
                // activity, run on the main thread.
                subscriptions.add(endpoints.getMembershipStatus(prefs.getUserId(), prefs.getApiKey())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<UserMembershipResult>() {
                            @Override
                            public void call(UserMembershipResult result) {
                                prefs.setPremium(result.getMembership().isIsPremium());
                                prefs.setMembershipExpirationDate(result.getMembership().getTrialExpirationDate());

                                if (result.getMembership().isIsPremium()) {
                                    checkUserState();
                                } else {
                                    checkMembershipStatus(result.getMembership().getTrialExpirationDate());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // On failure the expiration date saved by an earlier successful
                                // response is used instead of fresh data.
                                checkMembershipStatus(prefs.getMembershipExpirationDate());
                            }
                        }));
            }
        } else {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        }
    }

    /**
     * Reached for non-premium members and after a failed request, and it continues to
     * checkUserState.
     */
    private void checkMembershipStatus(String expirationDateStr) {
        checkUserState();
    }

    private void checkUserState() {
        if (SharedPrefHelper.getOnBoardComplete(this)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, OnBoardActivity.class));
        }
        // Finishing removes the splash screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }

}
