/*
 * Shows a worker's referral history: the list of referrals, totals for sign-ups, upgrades and
 * unpaid commission, a button to share the referral code, and a withdraw button that requests a
 * payout. onCreate injects dependencies, reads a list passed in the launching intent and builds
 * the views. onResume falls back to EarnHelper when that list is missing or empty, then refreshes
 * the header, the layout visibility and the adapter. referralList is the shared state: the totals,
 * the withdraw icon and the payout check are all computed from it. A payout POSTs the user id and
 * API key and reports success in a dialog.
 */
package com.calleto.workers.earn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.EarnHelper;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.earn.Referral;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.util.ProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReferralHistoryActivity extends SherpaActivity implements View.OnClickListener {

    private TextView totalBalance, totalSignUp, totalUpgraded;
    private StickyListHeadersListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout referralLayout;
    private Button btnShareCode;
    /**
     * Comes from the launching intent's "referrals_list" extra, or from EarnHelper when that is
     * null or empty. Every total and the payout check read it.
     */
    private List<Referral> referralList;
    private ReferralAdapter adapter;
    /**
     * Saved referral code from SharedPrefHelper. When it is empty, the code shown and shared is
     * built by generateCode from the user id.
     */
    private String referralCode;
    private ImageView btnWithdraw;

    private Context context;
    private ProgressIndicator progressIndicator;
    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;
    private CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_history);
        // Injection fills prefs and endpoints. It must happen before onResume, where
        // updateHeaderInfo and isPayValid read prefs.
        SherpaApplication.getComponent().inject(this);
        context = this;
        // Unchecked cast of the serializable extra. It is null when the extra is absent, and
        // onResume handles that case.
        referralList = (List<Referral>) getIntent().getSerializableExtra("referrals_list");
        referralCode = SharedPrefHelper.getReferralCode(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a missing or empty list triggers the reload, so a non-empty list passed in the
        // intent takes precedence.
        if (referralList == null || referralList.size() == 0) {
            referralList = EarnHelper.loadReferralHistory();
        }
        // updateData accepts null and shows the empty layout in that case.
        updateData(referralList);
        if (adapter != null) {
            // From here on the field is non-null, so the adapter always receives a list, an empty
            // one when EarnHelper also gave null.
            if (referralList == null) referralList = new ArrayList<>();
            adapter.setItems(referralList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The three buttons are wired to this listener in initView.
        switch (view.getId()) {
            case R.id.btn_share_code:
                shareCode();
                break;
            case R.id.btn_withdraw:
                payOut();
                break;
            case R.id.ic_btn_back:
                finish();
                break;
        }
    }

    private void initView() {
        totalBalance = (TextView)findViewById(R.id.txt_total_balance);
        totalSignUp = (TextView)findViewById(R.id.txt_total_signup);
        totalUpgraded = (TextView)findViewById(R.id.txt_total_upgrade);
        listView = (StickyListHeadersListView)findViewById(R.id.referral_listview);
        emptyLayout = (LinearLayout)findViewById(R.id.empty_history);
        referralLayout = (LinearLayout)findViewById(R.id.referral_content);
        btnShareCode = (Button)findViewById(R.id.btn_share_code);
        btnShareCode.setOnClickListener(this);
        btnWithdraw = (ImageView)findViewById(R.id.btn_withdraw);
        btnWithdraw.setOnClickListener(this);
        ImageView btnBack = (ImageView)findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(this);
        progressIndicator = new ProgressIndicator(this);
        // The adapter starts without items; onResume gives it the list each time the screen
        // resumes.
        adapter = new ReferralAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Exactly one of the empty layout and the content layout is visible. The withdraw icon's image
     * and selected state mirror isPayValid, and payOut checks isPayValid again, so a tap on the
     * disabled icon does nothing.
     */
    private void updateData(List<Referral> items) {
        if (items != null && items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            referralLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            referralLayout.setVisibility(View.GONE);
        }

        if (isPayValid()) {
            btnWithdraw.setImageResource(R.drawable.ic_withdraw_enable);
            btnWithdraw.setSelected(true);
        } else {
            btnWithdraw.setImageResource(R.drawable.ic_withdraw_disable);
            btnWithdraw.setSelected(false);
        }
        updateHeaderInfo(items);
    }

    private void updateHeaderInfo(List<Referral> items) {
        // The sign-up count is the list size, so null entries count here, though the other two
        // totals skip them. Totals are whole-dollar ints; for example, an unpaid sum of 15 shows
        // as "$15".
        totalSignUp.setText(String.format("%d", referredCount(items)));
        totalBalance.setText(String.format("$%d", balanceCount(items)));
        totalUpgraded.setText(String.format("%d", upgradesCount(items)));
        // Uses the saved code, or "SP" plus the user id when it is empty, the same fallback
        // shareCode uses.
        btnShareCode.setText(getString(R.string.share_this_code, !TextUtils.isEmpty(referralCode) ? referralCode : generateCode(prefs.getUserId())));
    }

    // sum the commission not yet paid out
    private int balanceCount(List<Referral> items) {
        // Example: entries with commissions 5 unpaid, 10 paid and 3 unpaid give 8. Null entries
        // are skipped, and a null or empty list gives 0.
        int count = 0;
        if (items != null && items.size() > 0) {
            for (Referral item : items) {
                if (item == null) continue;
                if (item.hasNotPaid()) count += item.getCommission();
            }
        }
        return count;
    }

    // count the number of upgrades
    private int upgradesCount(List<Referral> items) {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (Referral item : items) {
                if (item == null) continue;
                if (item.isUpgrade()) count++;
            }
        }
        return count;
    }

    /**
     * Example: user id 42 gives "SP42".
     */
    private String generateCode(int userId) {
        return String.format("SP%d", userId);
    }

    // count the number of referred
    private int referredCount(List<Referral> items) {
        // Counts every entry, null ones included.
        return items != null ? items.size() : 0;
    }

    // share referral code
    private void shareCode() {
        // The local shadows the field. It holds the saved code or, when that is empty, the
        // generated one.
        String referralCode = !TextUtils.isEmpty(this.referralCode) ? this.referralCode : generateCode(prefs.getUserId());
        String referralLink = getString(R.string.referral_link, referralCode);
        JSONObject params = new JSONObject();
        // A JSONException only skips the analytics events; the share sheet still opens.
        try {
            params.put("user_id", prefs.getUserId());
            params.put("referral_code", referralCode);
            Amplitude.getInstance().logEvent("E_SHARE_REFERRAL_CODE", params);
            FlurryAgent.logEvent("E_SHARE_REFERRAL_CODE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The code is placed into the referral link string, and the link is placed into the shared
        // text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_text_content, referralLink));
        shareIntent.setType("text/plain");
        // The chooser lets the user pick any app that handles a plain-text ACTION_SEND.
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    private void payOut() {
        // Returns without any request when the list is empty, the unpaid balance is not positive,
        // or the payment flag in prefs is off.
        if (!isPayValid()) return;
        JSONObject params = new JSONObject();
        try {
            params.put("userId", SharedPrefHelper.getUserId(this));
            params.put("apiKey", SharedPrefHelper.getApiKey(this));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The indicator is shown before the connectivity check, so the offline branch has to hide
        // it again.
        showIndicator();

        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("user_id", SharedPrefHelper.getUserId(this));
            // The logged balance is the unpaid commission total at the moment of the tap.
            eventParams.put("balance", balanceCount(referralList));
            Amplitude.getInstance().logEvent("E_PAY_OUT", eventParams);
            FlurryAgent.logEvent("E_PAY_OUT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/incentive/referral/balance/pay/"), params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", "response = " + response);
                        // Once the activity is finishing, the callback returns at once and touches
                        // neither the indicator nor the dialog.
                        if (isFinishing()) return;
                        hideIndicator();
                        showDialogSuccess(getString(R.string.pay_success));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("TAG", "response = " + error);
                        if (isFinishing()) return;
                        // an empty response body still means the payout went through
                        if (error.networkResponse == null && error.getMessage() != null && error.getMessage().contains("End of input at character")) {
                            showDialogSuccess(getString(R.string.pay_success));
                        }
                        // Runs for every error that gets past the finishing check, whether or not
                        // the success dialog was shown. Errors that do not match the condition
                        // above show no message at all.
                        hideIndicator();
                    }
                });
        // Offline, the request is never queued and the user sees a toast instead.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        } else {
            hideIndicator();
            Toast.makeText(this, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it.
     */
    private void showDialogSuccess(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.done));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void hideIndicator() {
        // Checking isShowing lets both the success and error paths call this even when nothing is
        // on screen.
        if (progressIndicator != null && progressIndicator.isShowing()) {
            progressIndicator.dismiss();
        }
    }

    private void showIndicator() {
        if (progressIndicator != null) {
            progressIndicator.show();
        }
    }

    /**
     * All four conditions must hold. balanceCount walks the whole list on each call.
     */
    private boolean isPayValid() {
        return (referralList != null && referralList.size() > 0 && balanceCount(referralList) > 0 && prefs.getPaymentConfig());
    }
}
