/*
 * Runs the connect screen. The back icon closes it, the connect button opens
 * EarnUberLoginActivity, and the not-a-driver link fires a requestCompassAccess request and opens
 * an email composer. All clicks go through this activity's single onClick, which dispatches by
 * view id. A local broadcast named connect_uber_success sets static refresh flags on
 * SherpaApplication and MainActivity and closes the screen. onDestroy cancels any held requests
 * and unregisters the receiver.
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
import android.widget.TextView;

import com.calleto.workers.MainActivity;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Log in to Uber so that you can pull your trip earnings.
 */
public class EarnUberConnectActivity extends SherpaActivity implements View.OnClickListener {

    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    private Context context;
    private BroadcastReceiver localBroadcastReceiver;
    private Button btnConnect;
    private TextView notDriver;
    /**
     * Collects every request started here, so one unsubscribe in onDestroy cancels them all.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_connect);
        SherpaApplication.getComponent().inject(this);
        this.context = this;

        ImageView btnBack = (ImageView)findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(this);

        notDriver = (TextView)findViewById(R.id.not_uber_driver);
        // Parsed with Html.fromHtml so that any markup in the string resource is shown as styled
        // text rather than as raw tags.
        notDriver.setText(Html.fromHtml(getString(R.string.not_uber_driver)));
        notDriver.setOnClickListener(this);

        btnConnect = (Button)findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(this);
        // The action name has to match the sender's action exactly for onReceive to run. This
        // registration pairs with the unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter("connect_uber_success");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, intentFilter);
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
     * Requests Compass access and opens an email telling that the user is not an Uber driver.
     */
    private void sendEmail() {
        int workerId = prefs.getUserId();
        String apiKey = prefs.getApiKey();
        // The user id is passed in the first and third positions, along with the API key from
        // prefs. The request runs on the io scheduler and delivers on the main thread. retry(3)
        // resubscribes up to three times after an error, so there are at most four attempts. Both
        // callbacks are empty, and the email below opens straight away without waiting for the
        // result.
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

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. The
        // subject and body come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.not_driver_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.not_driver_email_content));
        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_app)));
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These static fields outlive this activity, so they stay set after finish for
            // whichever screen reads them next.
            SherpaApplication.isRefreshEarn = true;
            SherpaApplication.isReload = true;
            MainActivity.earnHighLight = false;
            finish();
        }
    }
}
