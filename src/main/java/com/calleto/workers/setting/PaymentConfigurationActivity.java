/*
 * Shows the user's PayPal payment setup and opens PaymentConnectActivity when that row is tapped.
 * onCreate injects dependencies, registers a local receiver for update_payment_success and starts
 * fetchPaymentConfig. That method fetches the setup on the io scheduler, and on the main thread it
 * records the response, stores a payment-config flag in prefs and shows the email. Each matching
 * broadcast starts the fetch again. onDestroy cancels any pending fetch and unregisters the
 * receiver, so the two lifecycle methods must stay paired.
 */
package com.calleto.workers.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.earn.Paypal;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.util.ProgressIndicator;

import javax.inject.Inject;
import javax.inject.Named;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PaymentConfigurationActivity extends SherpaActivity
        implements View.OnClickListener
{
    private Context context;

    /**
     * Registered in onCreate and unregistered in onDestroy, both through the LocalBroadcastManager
     * obtained for context.
     */
    private BroadcastReceiver localBroadcastReceiver;
    private ProgressIndicator progressIndicator;

    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    /**
     * Unsubscribing this in onDestroy stops pending fetches from delivering results to the
     * destroyed activity.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private TextView txtPaypal;

    /**
     * Last non-null fetch response; while it is null, onClick starts PaymentConnectActivity
     * without an email extra.
     */
    private Paypal paypal;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_configuration);
        SherpaApplication.getComponent().inject(this);

        context = this;

        ImageView btnback  = (ImageView) findViewById(R.id.ic_btn_back);
        btnback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        txtPaypal = (TextView) findViewById(R.id.txt_paypal);
        LinearLayout paypalLayout = (LinearLayout) findViewById(R.id.paypal_layout);
        paypalLayout.setOnClickListener(this);

        progressIndicator = new ProgressIndicator(this);

        IntentFilter successFilter = new IntentFilter("update_payment_success");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        // Registering here, before the first fetch, keeps the receiver active for the whole life
        // of the activity, including while an activity started from onClick is in front.
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, successFilter);

        fetchPaymentConfig();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        subscriptions.unsubscribe();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localBroadcastReceiver);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.paypal_layout:
                Intent intent = new Intent(context, PaymentConnectActivity.class);
                // The email is passed on only when the last response is valid and contains one.
                if (paypal != null && paypal.isValid() && paypal.getPaypal() != null) {
                    intent.putExtra("paypal_email", paypal.getPaypal());
                }
                startActivity(intent);
                break;
        }
    }

    private void fetchPaymentConfig() {
        // The indicator is shown again on every fetch, including fetches started by the broadcast.
        if (progressIndicator != null) {
            progressIndicator.setMessage("Payment checking...");
            progressIndicator.show();
        }

        subscriptions.add(
                endpoints.fetchPayment(prefs.getUserId(), prefs.getApiKey())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<Paypal>()
                                {
                                    @Override
                                    public void call(Paypal paypalResponse)
                                    {
                                        // Once the activity is finishing, the callback returns
                                        // before dismissing the indicator or touching prefs.
                                        if (isFinishing()) {
                                            return;
                                        }

                                        if (progressIndicator != null && progressIndicator.isShowing()) {
                                            progressIndicator.dismiss();
                                        }

                                        // A null response leaves paypal, the stored flag and the
                                        // label unchanged.
                                        if (paypalResponse != null) {
                                            paypal = paypalResponse;
                                            // The flag becomes true only for a non-null email
                                            // marked valid; any other non-null response stores
                                            // false.
                                            if (paypal.getPaypal() != null && paypal.isValid()) {
                                                prefs.setPaymentConfig(true);
                                            } else {
                                                prefs.setPaymentConfig(false);
                                            }
                                            updatePayment(paypal);
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e)
                                    {
                                        if (isFinishing()) {
                                            return;
                                        }

                                        if (progressIndicator != null && progressIndicator.isShowing()) {
                                            progressIndicator.dismiss();
                                        }

                                        // Errors change no state; only the toast text depends on
                                        // whether Utils.isNetworkError counts the throwable as a
                                        // network failure.
                                        if (Utils.isNetworkError(e)) {
                                            Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        )
        );
    }

    private void updatePayment(Paypal paypal) {
        // An invalid response, or one without an email, leaves the label showing whatever it
        // showed before.
        if (txtPaypal != null && paypal != null && paypal.getPaypal() != null && paypal.isValid()) {
            txtPaypal.setText(paypal.getPaypal());
            prefs.setPaymentConfig(true);
        }
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter admits only update_payment_success, so every intent received here starts
            // a full refetch.
            intent.getAction();
            fetchPaymentConfig();
        }
    }
}
