/*
 * Shows whether the account is connected, based on the signed-in flag in prefs, and switches
 * between a disconnect button and a connect section to match. Connecting opens
 * EarnUberLoginActivity. Disconnecting calls deactivateUber on the server and, on success, clears
 * the flag and redraws. The status is re-read in onResume, so returning from another screen
 * refreshes it. A connect_uber_success local broadcast just closes this screen, and onDestroy
 * cancels pending requests and unregisters the receiver.
 */
package com.calleto.workers.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.network.UberActivateResult;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the Uber connection status and lets the user connect or disconnect Uber.
 */
public class EarnUberDisconnectActivity extends SherpaActivity implements View.OnClickListener {

    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    private Context context;
    private BroadcastReceiver localBroadcastReceiver;
    private Button btnDisconnect;
    private LinearLayout connectView;
    private TextView txtDesc;
    private Button btnConnect;
    private TextView notDriver;
    /**
     * Holds both the deactivate and the compass-access requests. onDestroy unsubscribes it once to
     * cancel all of them.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_disconnect);
        SherpaApplication.getComponent().inject(this);
        this.context = this;

        ImageView btnBack = (ImageView)findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(this);

        btnDisconnect = (Button)findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(this);
        
        notDriver = (TextView)findViewById(R.id.not_uber_driver);
        notDriver.setText(Html.fromHtml(getString(R.string.not_uber_driver)));
        notDriver.setOnClickListener(this);

        btnConnect = (Button)findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(this);

        connectView = (LinearLayout)findViewById(R.id.connect_layout);
        txtDesc = (TextView)findViewById(R.id.connect_desc);

        IntentFilter intentFilter = new IntentFilter("connect_uber_success");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. The view therefore
        // reflects the flag stored at that moment rather than a value captured at creation.
        updateConnectStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe(); // Cancel any request that's in progress.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localBroadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_btn_back:
                finish();
                break;
            case R.id.btn_disconnect:
                deactivateUber();
                break;
            case R.id.btn_connect:
                connectUber();
                break;
            case R.id.not_uber_driver:
                sendEmail();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the Uber login screen when they hit connect.
     */
    private void connectUber() {
        Intent intent = new Intent(this, EarnUberLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the server to disconnect the Uber account.
     */
    private void deactivateUber() {
        int workerId = prefs.getUserId();
        String apiKey = prefs.getApiKey();

        // Unlike sendEmail, this request has no retry. Any successful emission counts as a
        // disconnect, because the result's content is not inspected before the flag is cleared.
        subscriptions.add(endpoints.deactivateUber(workerId, apiKey, workerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UberActivateResult>() {
                    @Override
                    public void call(UberActivateResult result) {
                        // Skips the flag and UI update if the activity is already closing, since
                        // the response can arrive after finish.
                        if (isFinishing()) return;
                        prefs.setUberSignedIn(false);
                        updateConnectStatus();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error nothing changes: the flag stays true and the disconnect button
                        // stays visible for another try.
                        if (isFinishing()) return;
                    }
                }));
    }

    /**
     * Requests Compass access and opens an email telling that the user is not an Uber driver.
     */
    private void sendEmail() {
        int workerId = prefs.getUserId();
        String apiKey = prefs.getApiKey();
        // Same request as on the connect screen, with the user id in the first and third
        // positions. retry(3) allows up to four attempts, both callbacks are empty, and the email
        // opens without waiting for the result.
        subscriptions.add(endpoints.requestCompassAccess(workerId, apiKey, workerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody s) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }));
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.not_driver_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.not_driver_email_content));
        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_app)));
    }

    private void updateConnectStatus() {
        // True shows the disconnect button and the connected text and hides the connect section.
        // False does the reverse, so only one of the two controls is visible at a time.
        boolean isLogined = prefs.getUberSignedIn();
        if (isLogined) {
            btnDisconnect.setVisibility(View.VISIBLE);
            connectView.setVisibility(View.GONE);
            txtDesc.setText(getString(R.string.connected_uber_desc));
        } else {
            btnDisconnect.setVisibility(View.GONE);
            connectView.setVisibility(View.VISIBLE);
            txtDesc.setText(getString(R.string.connect_uber_desc));
        }
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the connect screen's receiver, this one sets no static flags; the screen just
            // closes.
            finish();
        }
    }
}
