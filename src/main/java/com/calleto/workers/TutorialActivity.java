/*
 * Runs the five-page introduction. A ViewPager shows one tutorial fragment per page while five dot
 * views mark the current page, and two buttons lead to login or signup. Either button marks the
 * tutorial complete, logs the choice to Flurry, Google Analytics and Amplitude, starts the chosen
 * screen and finishes this one. Page views are reported again on every resume.
 */
package com.calleto.workers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.tutorial.CompassTutorialFragment;
import com.calleto.workers.tutorial.DashboardTutorialFragment;
import com.calleto.workers.tutorial.ExpensesTutorialFragment;
import com.calleto.workers.tutorial.MileageTutorialFragment;
import com.calleto.workers.tutorial.PulseTutorialFragment;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Copied from SherpaApplication.tracker in onCreate, so it is null until then; onResume and
     * the button handlers run later and use it.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = SherpaApplication.tracker;

        setContentView(R.layout.activity_tutorial);

        final View one = findViewById(R.id.dotOne);
        final View two = findViewById(R.id.dotTwo);
        final View three = findViewById(R.id.dotThree);
        final View four = findViewById(R.id.dotFour);
        final View five = findViewById(R.id.dotFive);

        // Drawable ids for the selected and unselected dot.
        final Integer dark = R.drawable.dark_dot;
        final Integer light = R.drawable.light_dot;

        ViewPager mViewPager = (ViewPager) findViewById(R.id.tutorialPager);
        TutorialPagerAdapter mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);
        // Only page changes repaint the dots; nothing here paints them before the first page
        // change.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one dot ends up dark: for position 2 the third dot gets dark and the
                // other four light. Positions outside 0 to 4 leave the dots as they were.
                if (position == 0) {
                    one.setBackgroundResource(dark);
                    two.setBackgroundResource(light);
                    three.setBackgroundResource(light);
                    four.setBackgroundResource(light);
                    five.setBackgroundResource(light);
                } else if (position == 1) {
                    one.setBackgroundResource(light);
                    two.setBackgroundResource(dark);
                    three.setBackgroundResource(light);
                    four.setBackgroundResource(light);
                    five.setBackgroundResource(light);
                } else if (position == 2) {
                    one.setBackgroundResource(light);
                    two.setBackgroundResource(light);
                    three.setBackgroundResource(dark);
                    four.setBackgroundResource(light);
                    five.setBackgroundResource(light);
                } else if (position == 3) {
                    one.setBackgroundResource(light);
                    two.setBackgroundResource(light);
                    three.setBackgroundResource(light);
                    four.setBackgroundResource(dark);
                    five.setBackgroundResource(light);
                } else if (position == 4) {
                    one.setBackgroundResource(light);
                    two.setBackgroundResource(light);
                    three.setBackgroundResource(light);
                    four.setBackgroundResource(light);
                    five.setBackgroundResource(dark);
                }
            }
        });

        // Both buttons share onClick, which tells them apart by view id.
        AppCompatButton loginButton = (AppCompatButton) findViewById(R.id.loginButton);
        AppCompatButton signupButton = (AppCompatButton) findViewById(R.id.signupButton);

        loginButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);

        //Amplitude
        Amplitude.getInstance().logEvent("App_First_Opened");
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through without action.
        switch (v.getId()) {
            case R.id.loginButton:
                loginActivity();
                break;
            case R.id.signupButton:
                signupActivity();
                break;
        }
    }

    private void signupActivity() {
        // flurry
        FlurryAgent.logEvent("E_SINGUP_FROM_TUTORAIL");
        // Google Analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setLabel(getString(R.string.event_signup_from_tutorial))
                .build());

        // Even with this flag set, SplashActivity sends the user back to the tutorial on the next
        // launch while the api key, user id or zendriver id is missing.
        SharedPrefHelper.setTutorialComplete(this, true);
        startActivity(new Intent(this, SignupActivity.class));
        // Finishing keeps Back on the signup screen from returning to the tutorial.
        finish();

        // Logged after finish is called, since finish does not end the rest of this method.
        Amplitude.getInstance().logEvent("Signup_Clicked");
    }

    private void loginActivity() {
        // flurry
        FlurryAgent.logEvent("E_LOGIN_FROM_TUTORAIL");
        // Google Analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setLabel(getString(R.string.event_login_from_tutorial))
                .build());

        // Same rule as for signup: Splash only skips the tutorial once credentials are saved as
        // well.
        SharedPrefHelper.setTutorialComplete(this, true);
        startActivity(new Intent(this, LoginActivity.class));
        finish();

        Amplitude.getInstance().logEvent("Login_Clicked");
    }

    private class TutorialPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the five getItem cases and the five dots; a larger count would reach the null
         * default in getItem.
         */
        private int NUM_ITEMS = 5;

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position builds a new fragment; FragmentPagerAdapter calls this only when it
            // has no fragment for that position yet.
            switch (position) {
                case 0:
                    return new MileageTutorialFragment();
                case 1:
                    return new ExpensesTutorialFragment();
                case 2:
                    return new CompassTutorialFragment();
                case 3:
                    return new PulseTutorialFragment();
                case 4:
                    return new DashboardTutorialFragment();
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // flurry
        FlurryAgent.onPageView();
        // Runs on every resume, so returning from the background also counts as opening the
        // tutorial.
        FlurryAgent.logEvent("E_OPEN_TUTORIAL");
        // Google Analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setLabel(getString(R.string.event_open_tutorial))
                .build());

        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
