package com.calleto.workers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.earn.Paypal;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Hosts two tabs, earn and save. Switching tabs only toggles the visibility of two containers, so
 * both child fragments stay attached the whole time.
 */
public class EarnFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private Integer userId;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private Button btnEarn, btnSave;
    private AppCompatImageView btnSetting;
    private ImageButton btnFilter;
    private FrameLayout earnView, saveView;
    private LinearLayout dotSymbol;
    private BroadcastReceiver localBroadcastReceiver;

    @Inject
    SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the hosting activity once. Intents, toasts and the local broadcast manager all
        // use it.
        context = getActivity();
        userId = SharedPrefHelper.getUserId(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn, container, false);

        // Injection must happen here, before onViewCreated calls fetchPaymentConfig, which reads
        // prefs and endpoints.
        SherpaApplication.getComponent().inject(this);

        btnEarn = (Button)view.findViewById(R.id.btn_earn);
        btnEarn.setOnClickListener(this);
        // The earn tab starts selected. Hiding saveView below keeps the containers consistent with
        // that.
        btnEarn.setSelected(true);

        btnSave = (Button)view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        btnSetting = (AppCompatImageView)view.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(this);

        btnFilter = (ImageButton)view.findViewById(R.id.btn_filter);
        btnFilter.setOnClickListener(this);
        // The filter button is hidden on both tabs, and its click only logs.
        btnFilter.setVisibility(View.INVISIBLE);

        earnView = (FrameLayout)view.findViewById(R.id.earn_layout);
        saveView = (FrameLayout)view.findViewById(R.id.save_layout);
        saveView.setVisibility(View.GONE);

        dotSymbol = (LinearLayout)view.findViewById(R.id.dot_symbol);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();

        IntentFilter filter = new IntentFilter();
        filter.addAction("fetch_special_success");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        // A local "fetch_special_success" broadcast refreshes the save tab's count label.
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, filter);


        fetchPaymentConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the special count on every resume, since it may have changed while the fragment
        // was off screen.
        updateSaveSegment();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onViewCreated, not in onResume.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the payment-config callbacks from running after the fragment is
        // destroyed.
        subscriptions.unsubscribe();
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            Log.d("TAG","fetch success receive");
            updateSaveSegment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting: {
                Intent intent = new Intent(context, EarningSettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_earn: {
                btnEarn.setSelected(true);
                btnSave.setSelected(false);
                btnFilter.setVisibility(View.INVISIBLE);
                btnSetting.setVisibility(View.VISIBLE);
                earnView.setVisibility(View.VISIBLE);
                saveView.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_save: {
                // The flag must be set before updateSaveSegment so the count and dot are cleared
                // on this tap.
                SherpaApplication.isReadSpecial = true;

                updateSaveSegment();

                btnEarn.setSelected(false);
                btnSave.setSelected(true);
                btnFilter.setVisibility(View.INVISIBLE);
                btnSetting.setVisibility(View.INVISIBLE);
                earnView.setVisibility(View.GONE);
                saveView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btn_filter: {
                Log.d("TAG","click here filter");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns early when detached. Each call adds a new pair of child fragments in one commit.
     */
    private void initLayout() {
        if(getActivity() == null)
            return;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.earn_layout, new EarningDetailFragment());
            transaction.add(R.id.save_layout, new SpecialFragment());
            transaction.commit();
        }
    }

    private void updateSaveSegment() {
        // Does nothing until onCreateView has bound the buttons.
        if (btnSave == null)
            return;
        // The count shows only while it is positive and unread. For example, specialCount 3 gives
        // the btn_save string followed by " (3)", and the dot is shown.
        if (MainActivity.specialCount > 0 && !SherpaApplication.isReadSpecial) {
            btnSave.setText(String.format("%s (%d)", this.getString(R.string.btn_save), MainActivity.specialCount));
            dotSymbol.setVisibility(View.VISIBLE);
        } else {
            btnSave.setText(this.getString(R.string.btn_save));
            dotSymbol.setVisibility(View.INVISIBLE);
        }
    }

    private void fetchPaymentConfig() {
        // Records in prefs whether a usable PayPal configuration exists for this user.
        Observable<Paypal> obs = endpoints.fetchPayment(prefs.getUserId(), prefs.getApiKey());
        subscriptions.add(obs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Paypal>() {
                    @Override
                    public void call(Paypal response) {
                        Log.d("TAG","response = " + response);

                        // The response can arrive after the fragment detaches, so nothing is
                        // written in that case.
                        if (!isAdded())
                            return;

                        // A null response, a null PayPal entry or an invalid one all store false.
                        if (response != null && response.getPaypal() != null && response.isValid()) {
                            prefs.setPaymentConfig(true);
                        } else {
                            prefs.setPaymentConfig(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (!isAdded())
                            return;
                        // Failures only show a toast, and the stored flag is left as it was.
                        if (Utils.isNetworkError(throwable)) {
                            Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

}
