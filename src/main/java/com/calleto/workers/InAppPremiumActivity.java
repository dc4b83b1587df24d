/*
 * Lets the user choose a monthly or yearly premium plan, stores that choice in preferences, and
 * opens the purchase dialog for it. A local "success" broadcast shows a loading overlay and starts
 * polling the membership endpoint. Polling retries after growing delays until the account reports
 * premium or the attempts run out, and then the success or the failure dialog is shown. A
 * "premium" broadcast closes the screen; the receiver is registered in onCreate and unregistered
 * in finish.
 */
package com.calleto.workers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPremiumActivity extends AppCompatActivity {

    private Context context;

    private Button premiumUpgrade;
    private ImageView yearImg, monthImg;
    private LinearLayout loadingLayout;

    private BroadcastReceiver receiver;
    private Tracker tracker;

    /**
     * Also passed to the premium dialogs; it is loaded from preferences in onCreate and saved
     * again on each plan tap.
     */
    private int selectedPlan = 0; // 0 -> Month, 1 -> Year
    private RadioGroup radioGroup;

    @Inject
    SharedPrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_in_app));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_premium);

        // Fills the @Inject prefs field through the application's component.
        SherpaApplication.getComponent().inject(this);

        context = this;

        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Starts polling at attempt 1, so the first membership query runs after 1000 ms.
                if ("success".equals(action)) {
                    showLoading(true);
                    waitExponentiallyAndRetry(1);
                } else if ("premium".equals(action)) {
                    finish();
                }
            }
        };

        // Both actions share one receiver registered with the local broadcast manager, so only
        // broadcasts sent within this app reach it.
        IntentFilter ifs = new IntentFilter("success");
        ifs.addAction("premium");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, ifs);

        premiumUpgrade = (Button) findViewById(R.id.premiumUpgradeButton);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        premiumUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlan == 0) {
                    FlurryAgent.logEvent("E_PREMIUM_DIALOG_OPEN_MONTHLY");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_premium_dialog_open_monthly)).build());
                    Amplitude.getInstance().logEvent("Select_Monthly_Plan");
                    Answers.getInstance().logCustom(new CustomEvent("Select_Monthly_Plan"));
                } else {
                    FlurryAgent.logEvent("E_PREMIUM_DIALOG_OPEN_ANNUAL");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_premium_dialog_open_annual)).build());
                    Amplitude.getInstance().logEvent("Select_Yearly_Plan");
                    Answers.getInstance().logCustom(new CustomEvent("Select_Yearly_Plan"));
                }

                new PremiumDialog(InAppPremiumActivity.this, selectedPlan).show();
            }
        });

        // Restores the last chosen plan so the radio images and the button text match it before
        // any tap.
        selectedPlan = SharedPrefHelper.getUpgradePlanType(this);
        yearImg = (ImageView) findViewById(R.id.annal_img);
        monthImg = (ImageView) findViewById(R.id.month_img);

        updateUpgradePlan(selectedPlan);

        LinearLayout annualLayout = (LinearLayout) findViewById(R.id.annual_layout);
        annualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = 1;
                SharedPrefHelper.setUpgradePlanType(context, selectedPlan);
                updateUpgradePlan(selectedPlan);
            }
        });

        LinearLayout monthLayout = (LinearLayout) findViewById(R.id.month_layout);
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = 0;
                SharedPrefHelper.setUpgradePlanType(context, selectedPlan);
                updateUpgradePlan(selectedPlan);
            }
        });

        Amplitude.getInstance().logEvent("Display_Subscription_Page");
        Answers.getInstance().logCustom(new CustomEvent("Display_Subscription_Page"));
    }

    @Override
    public void finish() {
        // Unregistering in finish covers each path in this class that closes the screen, including
        // the back button and the premium broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.finish();
    }

    /**
     * Attempts 1 to 9 query the server and attempt 10 reports failure instead; with waits of 1000
     * ms times the attempt number, the failure dialog comes after 55 seconds of waiting in total.
     */
    private static final int MAX_ITERATIONS = 9;

    private void queryMembership(final int currentIteration) {

        if (currentIteration <= MAX_ITERATIONS) {

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPrefHelper.getUserId(context));
                jsonObject.put("apiKey", SharedPrefHelper.getApiKey(context));
            } catch (JSONException e) {
                waitExponentiallyAndRetry(currentIteration + 1);
            }

            final JsonObjectRequest getMembership = new JsonObjectRequest(Request.Method.POST,
                    SherpaNetworkManager.getInstance(context).getRequestUrl("/m/user/membership/"),
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A reply that arrives after the screen started finishing is ignored,
                            // which also ends the retry chain.
                            if (isFinishing()) {
                                return;
                            }

                            final JSONObject data = response.optJSONObject("membership");
                            if (data != null) {
                                final boolean isPremium = data.optBoolean("is_premium", false);
                                // Only an explicit true ends polling with success; a missing flag
                                // or membership object counts as not yet premium and schedules the
                                // next attempt.
                                if (isPremium) {
                                    FlurryAgent.logEvent("E_PAYMENT_SUCCES");
                                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_payment_success)).build());
                                    showLoading(false);
                                    new PremiumSuccessDialog(context, selectedPlan).show();
                                } else {
                                    waitExponentiallyAndRetry(currentIteration + 1);
                                }
                            } else {
                                waitExponentiallyAndRetry(currentIteration + 1);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors also use up an attempt.
                    waitExponentiallyAndRetry(currentIteration + 1);
                }
            });

            if (SherpaNetworkManager.getInstance(context).isOnline()) {
                SherpaNetworkManager.getInstance(context).addToRequestQueue(getMembership);
            }
        } else {
            // Reached once attempts pass MAX_ITERATIONS; the overlay is hidden and the failure
            // dialog is shown for the selected plan.
            FlurryAgent.logEvent("E_PAYMENT_FAILURE");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_payment_failure)).build());
            showLoading(false);
            new PremiumFailureDialog(context, selectedPlan).show();
        }
    }

    private void waitExponentiallyAndRetry(final int currentIteration) {
        // The wait grows with the attempt number: attempt 3 waits 3000 ms and attempt 9 waits 9000
        // ms.
        final int exponentialDelay = 1000 * currentIteration;

        // The Handler is bound to the calling thread's looper; the callers here run on the main
        // thread, so queryMembership runs there too.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                queryMembership(currentIteration);
                            }
                        },
                        exponentialDelay
                );
    }

    private void showLoading(boolean show) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 0 selects monthly and any other value is treated as yearly, which sets the button text and
     * which radio image is filled.
     */
    private void updateUpgradePlan(int selectedPlan) {
        if (selectedPlan == 0) {
            premiumUpgrade.setText(getString(R.string.pay_monthly_upgrade));
            monthImg.setImageResource(R.drawable.radio_selected);
            yearImg.setImageResource(R.drawable.radio_unselected);
        } else {
            premiumUpgrade.setText(getString(R.string.pay_annual_upgrade));
            yearImg.setImageResource(R.drawable.radio_selected);
            monthImg.setImageResource(R.drawable.radio_unselected);
        }
    }

}
