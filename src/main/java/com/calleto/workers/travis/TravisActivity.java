/*
 * Shows a Travis status screen. On start it asks the backend whether Travis is activated:
 * parseData starts Travisservice when it is, or posts a failed TravisEvent when it is not. Each
 * TravisDisplayEvent from the service makes this screen format the last sync time and request the
 * daily data. The daily reply comes back through parseData as a successful TravisEvent, which
 * fills the list through TravisAdapter. Parsed results reach the UI only through EventBus, so the
 * activity registers before its first request, and it stops the service when destroyed.
 */
package com.calleto.workers.travis;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mingle.widget.LoadingView;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.activity.HtmlActivity;
import com.calleto.workers.adapter.TravisAdapter;
import com.calleto.workers.bean.TravisBean;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.TravisModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.UIUtil;

import io.intercom.com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, refresh, response, error and Uber auth callback, so requests from this
 * screen report to parseData or onErrorResponse unless an inline callback is passed.
 */
public class TravisActivity extends SherpaActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, IResponseCallback, Response.ErrorListener, UberLoginFragment.AfterUberAuthSuccess {
    @BindView(R.id.imageLogo)
    ImageView imageLogo;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView travisBack, travisHelp;
    private TextView footTextView;
    /**
     * Intent for Travisservice, built once in onCreate; parseData or the activation callback
     * starts it and onDestroy stops the service with this same intent.
     */
    Intent intent;

    public static final int linelength = 6;
    public static final float linenum = 28.0F;

    @BindView(R.id.travis_linearlayout)
    LinearLayout travisLinearlayout;


    private String TRAVIS_URL = null;
    private LoadingView loadingView;

    @Inject
    SharedPrefsHelper prefs;
    /**
     * Set only when the user is not signed in to Uber; doSome hides it after auth succeeds.
     */
    UberLoginFragment uberLoginFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travis);
        ButterKnife.bind(this);
        initUI();
        // Injection has to happen before the status request below, which reads the user id and API
        // key from prefs.
        SherpaApplication.getComponent().inject(this);
        // Registered before any request is sent, since EventBus events posted while no subscriber
        // is registered are not delivered to this screen.
        EventBus.getDefault().register(this);
        intent = new Intent(TravisActivity.this, Travisservice.class);

        // The status reply goes to parseData with the status URL, and failures go to
        // onErrorResponse.
        TravisModel.instance().getTravisStatusData(this, prefs.getUserId() , prefs.getApiKey(), this, this);
        TRAVIS_URL = "https://www.app-backend.example/m/travis/status/";
    }

    private void initUI() {
        View empty = findViewById(R.id.travis_list_empty);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setLoadingText("Processing..come back later");
        travisBack = (ImageView) findViewById(R.id.travis_back);
        travisHelp = (ImageView) findViewById(R.id.travis_help);
        listView = (ListView) findViewById(R.id.travis_list);
        View traviswhead = View.inflate(this, R.layout.travis_item_head, null);
        // The header is added here, before updateData ever sets an adapter; the empty view shows
        // while the list has no adapter or no items.
        listView.addHeaderView(traviswhead);
        listView.setEmptyView(empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.travis_list_swipe);
        emptyView = findViewById(R.id.travis_empty);
        travisHelp.setOnClickListener(this);
        travisBack.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        findViewById(R.id.travis_back).setOnClickListener(this);
        findViewById(R.id.travis_activate).setOnClickListener(this);
    }

    /**
     * Each successful daily result replaces the adapter rather than updating the old one.
     */
    private void updateData(TravisBean bean) {
        listView.setAdapter(new TravisAdapter(this, bean));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the polling service with the field intent that started it; onClick never reassigns
        // that field because it builds its own local intent.
        stopService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTravis(AmayaEvent.TravisEvent event) {
        LoadThenHideLoadView();
        if(!event.success) {
            emptyView.setVisibility(View.VISIBLE);
            travisLinearlayout.setVisibility(View.GONE);
            imageLogo.setVisibility(View.GONE);
        }
        if (event.travisBean != null && event.success) {
            getDataThenSetUI();
            updateData(event.travisBean);
        }
    }

    /**
     * Formatted last sync time shown in the list footer; when parsing fails it keeps its previous
     * value, which starts out empty.
     */
    String last_time_string = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTravisDisplayEvent(AmayaEvent.TravisDisplayEvent event){
        if (event.success){
            // format the time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // The English locale keeps the AM/PM marker in English; the quoted prefix becomes part
            // of the footer text.
            SimpleDateFormat sdf1 = new SimpleDateFormat("'Last sync time   'hh:mm a MM/dd/yyyy", Locale.ENGLISH);
            try {
                Date d = sdf.parse(event.last_syn_time);
                last_time_string = sdf1.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            TravisModel.instance().getTravisDailyData(this, prefs.getUserId() , prefs.getApiKey(), this, this);
        } else {

            loadingView = (LoadingView) findViewById(R.id.loadingView);
            imageLogo = (ImageView) findViewById(R.id.imageLogo);
            travisLinearlayout = (LinearLayout) findViewById(R.id.travis_linearlayout);
            if (loadingView.getVisibility() == View.GONE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            imageLogo.setVisibility(View.VISIBLE);
            travisLinearlayout.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the loading view, the empty view and the logo.
     */
    private void LoadThenHideLoadView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        imageLogo.setVisibility(View.GONE);
    }

    /**
     * Shows the data layout with the last sync time as list footer.
     */
    private void getDataThenSetUI() {
        emptyView.setVisibility(View.GONE);
        RelativeLayout titleR = (RelativeLayout) findViewById(R.id.title_relative);
        titleR.setBackgroundColor(Color.parseColor("#2371F6"));
        ImageView travisBack1 = (ImageView) findViewById(R.id.travis_back);
        ImageView travisHelp1 = (ImageView) findViewById(R.id.travis_help);
        travisLinearlayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        imageLogo.setVisibility(View.GONE);
        // Removes the previous footer, so repeated results leave only one sync-time footer.
        if (footTextView != null) {
            listView.removeFooterView(footTextView);
        }

        footTextView = new TextView(this);
        footTextView.setText(last_time_string);
        footTextView.setGravity(Gravity.CENTER);
        // The top padding is converted from dp, while the bottom value is in raw pixels.
        footTextView.setPadding(0, UIUtil.dp2px(this, 10f), 0, 400);
        listView.addFooterView(footTextView);

        // Switches the back and help icons to white versions to match the title bar background set
        // above.
        travisBack1.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_white));
        travisHelp1.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_outline_white_24dp));

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.travis_help:
                // This local intent shadows the service intent field, so opening the FAQ does not
                // affect stopService in onDestroy.
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("title", "Travis FAQ");
                intent.putExtra("url", "https://www.driver-app.example/m/travis/faq/");
                UIUtil.startActivity(this, intent);
                break;
            case R.id.travis_back:
                finish();
                break;

            case R.id.travis_activate:
                // Either requests activation and starts the service, or shows the Uber login
                // first; the click is then logged to three analytics services.
                checkUserState();
                Amplitude.getInstance().logEvent("Activate_Travis_Clicked");
                FlurryAgent.logEvent("E_TRAVIS_ACTIVATE_CLICKED");
                Answers.getInstance().logCustom(new CustomEvent("Activate_Travis_Clicked"));
                break;
        }
    }

    @Override
    public void onRefresh() {
        TravisModel.instance().getTravisDailyData(this, prefs.getUserId() , prefs.getApiKey(), this, this);
    }

    @Override
    public Object parseData(String jsonStr, String url) {
        Gson gson = new Gson();
        if (jsonStr != null && !TextUtils.isEmpty(url)) {
            if (url.equals("https://www.app-backend.example/m/travis/status/")){
                com.google.gson.Gson gsonMap = new com.google.gson.Gson();
                // Parsed as a generic map because only the activated flag is read; the cast and
                // unboxing below need the reply to hold a boolean activated key.
                LinkedTreeMap map = (LinkedTreeMap) gsonMap.fromJson(jsonStr, new TypeToken<Object>(){}.getType());
                boolean b = (Boolean) map.get("activated");
                if (b){
                    // Starting the service begins the polling loop that feeds
                    // onEventTravisDisplayEvent.
                    startService(intent);
                }
                else {
                    EventBus.getDefault().post(new AmayaEvent.TravisEvent(null, false));
                }
            }

            if (url.equals("https://www.app-backend.example/m/travis/daily/")) {
                TravisBean bean = gson.fromJson(jsonStr, TravisBean.class);
                EventBus.getDefault().post(new AmayaEvent.TravisEvent(bean, true));
            }
        }
        return null;
    }

    /**
     * If the user is signed in to Uber, it asks the backend to activate Travis and starts the
     * service in the reply callback without reading the reply; errors go to onErrorResponse.
     * Otherwise it shows UberLoginFragment, whose success callback doSome runs this method again.
     */
    private void checkUserState() {
        emptyView.setVisibility(View.GONE);
        if (prefs.getUberSignedIn()) {
            TravisModel.instance().getTravisActiveData(this, prefs.getUserId() , prefs.getApiKey(), new IResponseCallback() {
                @Override
                public Object parseData(String jsonResponse, String url) {
                    startService(intent);
                    return null;
                }
            }, this);
        } else {
            emptyView.setVisibility(View.GONE);
            uberLoginFragment = new UberLoginFragment();
            uberLoginFragment.setAfterUberAuthSuccess(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.travis_content, uberLoginFragment).commit();
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        UIUtil.toastNetworkError(this);
        Log.e("Travis", error.toString());
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void doSome() {
        checkUserState();
        loadingView.setVisibility(View.VISIBLE);
        if (uberLoginFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(uberLoginFragment).commit();
        }
        loadingView.setVisibility(View.VISIBLE);
    }
}
