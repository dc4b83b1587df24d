/*
 * Shows the earnings settings screen and routes taps on the back, payment, Uber and help rows to
 * their actions. It also shows a status label only while the stored prefs report Uber as signed
 * in. Injection in onCreate must come before any click or resume reads prefs. onResume refreshes
 * the label each time the screen returns, so coming back from the Uber connect or disconnect
 * screen shows the new state.
 */
package com.calleto.workers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.setting.EarnUberConnectActivity;
import com.calleto.workers.setting.EarnUberDisconnectActivity;
import com.calleto.workers.setting.PaymentConfigurationActivity;

import io.intercom.android.sdk.Intercom;

import javax.inject.Inject;

public class EarningSettingActivity extends SherpaActivity {
    /**
     * Holds the activity itself, so the inner listener can build intents from it.
     */
    private Context context;
    private TextView txtUberStatus;

    /**
     * Filled by the component call in onCreate, and read by both Uber methods.
     */
    @Inject
    SharedPrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_setting);
        context = this;

        // prefs stays null until this call. onResume and clicks, which read it, only run after
        // onCreate finishes.
        SherpaApplication.getComponent().inject(this);

        ImageView backBtn = (ImageView) findViewById(R.id.ic_btn_back);
        // Each row gets its own listener, but the class has no fields and only dispatches on the
        // view id, so a single shared instance would act the same.
        backBtn.setOnClickListener(new ItemOnClickListener());

        LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.payment_layout);
        paymentLayout.setOnClickListener(new ItemOnClickListener());

        LinearLayout uberLayout = (LinearLayout) findViewById(R.id.uber_layout);
        uberLayout.setOnClickListener(new ItemOnClickListener());

        LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(new ItemOnClickListener());

        txtUberStatus = (TextView) findViewById(R.id.txt_status);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUberConnectStatus();
    }

    private class ItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Any id other than these four falls to default and is ignored.
            switch (view.getId()) {
                case R.id.ic_btn_back: {
                    finish();
                    break;
                }
                case R.id.help_layout: {
                    // A help tap opens the Intercom composer and records the same event name with
                    // Amplitude, Flurry and Answers.
                    Intercom.client().displayMessageComposer();
                    Amplitude.getInstance().logEvent("Intercom_Icon_Tapped");
                    FlurryAgent.logEvent("Intercom_Icon_Tapped");
                    Answers.getInstance().logCustom(new CustomEvent("Intercom_Icon_Tapped"));
                    break;
                }
                case R.id.payment_layout: {
                    Intent intent = new Intent(context, PaymentConfigurationActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.uber_layout: {
                    checkUberConnected();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void checkUberConnected() {
        // The stored sign-in flag picks the screen: signed in goes to disconnect, otherwise to
        // connect.
        if (prefs.getUberSignedIn()) {
            Intent intent = new Intent(context, EarnUberDisconnectActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, EarnUberConnectActivity.class);
            startActivity(intent);
        }
    }

    private void updateUberConnectStatus() {
        // Returns quietly if the layout has no txt_status view, since findViewById then yields
        // null.
        if (txtUberStatus == null)
            return;
        if (prefs.getUberSignedIn()) {
            txtUberStatus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row does not shift when
            // Uber is not signed in.
            txtUberStatus.setVisibility(View.INVISIBLE);
        }
    }
}
