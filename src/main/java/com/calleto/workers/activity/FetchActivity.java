/*
 * Lists promotion entries and opens one in HtmlActivity when it is tapped. Data reaches the list
 * only through a sticky FetchEvent on the EventBus. onRefresh asks FetchModel for data using the
 * stored user, city, region and the app's last coordinates, passing this activity as the
 * IResponseCallback. parseData turns the result into FetchBean objects and posts them as a sticky
 * event. onEventFetch, on the main thread, stops the refresh spinner and fills the adapter.
 * Because the event is sticky, a list posted earlier is delivered again as soon as the activity
 * registers.
 */
package com.calleto.workers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.Constants;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.adapter.FetchAdapter;
import com.calleto.workers.bean.FetchBean;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.FetchModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchActivity extends SherpaActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, IResponseCallback {
    /**
     * A format string for a promotion's page; onItemClick formats each bean's id into it.
     */
    private String FETCH_URL = null;

    /**
     * Injected in onCreate. onRefresh reads the user, API key, city and region from it.
     */
    @Inject
    SharedPrefsHelper prefs;
    private FetchAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch);
        // Injection must happen before any refresh, because onRefresh dereferences prefs.
        SherpaApplication.getComponent().inject(this);
        refreshLayout = findViewById(R.id.fetch_list_swipe);
        emptyView = findViewById(R.id.fetch_empty);
        emptyView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView = findViewById(R.id.fetch_list);
        listView.setEmptyView(emptyView);
        // Registration comes after the views are found, because a stored sticky event can be
        // delivered during register(), and onEventFetch uses refreshLayout and listView.
        EventBus.getDefault().register(this);
        FETCH_URL = Constants.getFetchPreviewUrl(-1);
    }

	/**
	 * The first call creates the adapter and hooks up item clicks; later calls hand the new list
	 * to the existing adapter.
	 */
	private void updateData(List<FetchBean> fetchBeen) {
        if (adapter == null) {
            adapter = new FetchAdapter(fetchBeen, getLayoutInflater());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else {
            adapter.addAll(fetchBeen, true);
        }
        if (fetchBeen == null || fetchBeen.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventFetch(AmayaEvent.FetchEvent event) {
        refreshLayout.setRefreshing(false);
        // A non-empty list replaces the data. An empty or null list clears the adapter only when
        // the fetch succeeded, so a failed fetch keeps the rows already shown.
        if (event.fetchBeen != null && event.fetchBeen.size() > 0) {
            updateData(event.fetchBeen);
        } else {
            if (event.success && adapter != null) {
                adapter.clear();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fetch_empty:
                // Tapping the empty view hides it, shows the spinner and starts a fetch.
                emptyView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
                onRefresh();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The page URL is built by formatting the bean's id into FETCH_URL, and the company name
        // becomes the title. The click is then logged to Amplitude, Flurry and Answers, and again
        // with id, url and event details.
        FetchBean bean = adapter.getItem(position);
        Intent starter = new Intent(this, HtmlActivity.class);
        starter.putExtra("title", bean.getCompany());
        starter.putExtra("url", String.format(FETCH_URL, bean.getId()));
        UIUtil.startActivity(this, starter);
        Amplitude.getInstance().logEvent("Special_Promotion_Clicked");
        FlurryAgent.logEvent("Special_Promotion_Clicked");
        Answers.getInstance().logCustom(new CustomEvent("Special_Promotion_Clicked"));

        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId() + "");
        map.put("url", String.format(FETCH_URL, bean.getId()));
        map.put("event", "click");
        FlurryAgent.logEvent("OPEN_SPECIAL_LINK", map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bean.getId() + "");
            jsonObject.put("url", String.format(FETCH_URL, bean.getId()));
            jsonObject.put("event", "click");
            Amplitude.getInstance().logEvent("Clicked_Special_Link", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        // Uses the app's static latitude and longitude, so the request carries whatever position
        // was last stored there.
        FetchModel.instance().getFetchData(this,
                prefs.getUserId(), prefs.getApiKey(), prefs.getLastCity(), prefs.getLastRegion(),
                SherpaApplication.latitude, SherpaApplication.longitude, this);
    }

    @Override
    public Object parseData(String result, String zip) {
        // fastjson parses the result as a JSON array of FetchBean. The list is posted sticky with
        // success set to true, and null is returned.
        List<FetchBean> list = JSONArray.parseArray(result, FetchBean.class);
        EventBus.getDefault().postSticky(new AmayaEvent.FetchEvent(list, true));
        return null;
    }
}
