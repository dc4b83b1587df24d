/*
 * Lists the user's linked banks and lets them refresh the list, remove a bank, add one, or open a
 * tip screen. The first list comes from the bank_list intent extra. onResume renders it with
 * updateBanks and, when reload_bank was true, also fetches a fresh list with getBanks. getBanks
 * and deactivateBank both replace bankData with the list the server returns and re-render it. An
 * add_bank_success local broadcast, registered in onCreate and unregistered in onDestroy, also
 * triggers getBanks.
 */
package com.calleto.workers.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.adapter.BankAdapter;
import com.calleto.workers.adapter.OnClickRemoveBankListener;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.bank.Bank;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.util.ProgressIndicator;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EarningBanksActivity extends SherpaActivity implements View.OnClickListener,
        OnClickRemoveBankListener {

    /**
     * Both fields are filled by the component's inject call in onCreate, before any click or
     * refresh can use them.
     */
    @Inject
    SharedPrefsHelper prefs;

    @Inject @Named("base")
    Endpoints endpoints;

    /**
     * This is the current data for the list. It may be null when the extra is absent, and each
     * server response replaces it wholesale.
     */
    private List<Bank> bankData;
    private Context context;
    private BankAdapter adapter;
    private ListView listView;
    private ProgressIndicator progress;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Read on every onResume, so when it is true the list is refetched each time the screen
     * returns to the foreground.
     */
    private boolean isFetchBanks;

    private TextView emptyBank;

    private BroadcastReceiver localBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_banks);

        SherpaApplication.getComponent().inject(this);

        context = this;

        Intent intent = getIntent();
        // Unchecked cast of the serialized extra. The result is null if the caller did not put
        // bank_list.
        bankData = (List<Bank>) intent.getSerializableExtra("bank_list");
        isFetchBanks = intent.getBooleanExtra("reload_bank", false);

        listView = (ListView) findViewById(R.id.bank_list_view);
        adapter = new BankAdapter(context);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        emptyBank = (TextView) findViewById(R.id.empty_bank);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.bank_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                getBanks();
            }
        });

        progress = new ProgressIndicator(this);

        ImageButton addBankButton = (ImageButton) findViewById(R.id.btn_add_bank);
        addBankButton.setOnClickListener(this);
        ImageView backButton = (ImageView) findViewById(R.id.ic_btn_back);
        backButton.setOnClickListener(this);

        RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
        tipLayout.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter("add_bank_success");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        // The receiver lives from onCreate to onDestroy, so a bank added from another screen
        // triggers a reload while this one is in the back stack.
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBanks();
        // updateBanks runs first, so the cached list shows immediately while the network request
        // is still pending.
        if (isFetchBanks) getBanks();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no reload starts during or after
        // teardown.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(localBroadcastReceiver);
        super.onDestroy();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_bank:
                startActivity(new Intent(context, BankConnectActivity.class));
                break;
            case R.id.ic_btn_back:
                finish();
                break;
            case R.id.tip_layout:
                Intent i = new Intent(context, BankTutorialActivity.class);
                i.putExtra("nextTip", true);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onClickRemove(int position) {
        if (position >= 0 && bankData.size() > 0 && position < bankData.size()) {
            deactivateBank(bankData.get(position));
        }
    }

    /**
     * For a null or empty list, the adapter keeps its previous items but the ListView is hidden
     * and the empty label shown. This happens, for example, after the last bank is removed.
     */
    private void updateBanks() {
        if (bankData == null || bankData.size() <= 0){
            listView.setVisibility(View.GONE);
            emptyBank.setVisibility(View.VISIBLE);
            return;
        }
        Log.d("TAG", "banks = " + bankData.size());
        adapter.setItems(bankData);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        emptyBank.setVisibility(View.GONE);
    }

    private void getBanks() {
        endpoints.requestBanks(prefs.getUserId(), prefs.getApiKey())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Bank>>() {
                @Override
                public void call(List<Bank> banks) {
                    // If the activity is finishing, the result is dropped, so views are not
                    // touched after the user left. The spinner is cleared on both the success and
                    // the error path.
                    if (isFinishing()) return;
                    swipeLayout.setRefreshing(false);
                    bankData = banks;
                    updateBanks();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (isFinishing()) return;
                    swipeLayout.setRefreshing(false);
                    // Network failures get a specific message, and every other error the generic
                    // one.
                    if (Utils.isNetworkError(throwable)) {
                        Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    private void deactivateBank(Bank bank) {
        // Banks with no positive id are never sent to the server, and no progress dialog is shown
        // for them.
        if (bank == null || bank.getId() <= 0) return;

        if (progress != null) {
            progress.setTitle("Removing...");
            progress.show();
        }

        endpoints.deactivateBank(prefs.getUserId(), prefs.getApiKey(), String.valueOf(bank.getId()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Bank>>() {
                @Override
               public void call(List<Bank> banks) {
                    if (isFinishing()) return;
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    // The deactivate response is the full remaining list, so it replaces bankData
                    // instead of removing one item locally.
                    bankData = banks;
                    updateBanks();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (isFinishing()) return;
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    if (Utils.isNetworkError(throwable)) {
                        Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Any broadcast matching the add_bank_success filter reloads the list from the server. The
     * intent's extras are not read.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "action = " + intent.getAction());
            getBanks();
        }
    }
}
