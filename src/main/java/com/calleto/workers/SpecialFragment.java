/*
 * Shows a pull-to-refresh list of special offers, can filter it by category, and can place a
 * single ad in a list header. Each resume calls onRefresh, which asks FetchModel for data with
 * this fragment as the callback. parseData turns the reply into a sticky FetchEvent, and
 * onEventFetch receives it on the main thread and passes the list through updateData to the
 * adapter, the empty view and the badge count. Each refresh also runs handleQueryAds, whose result
 * flows through getAdsInfo into updateAdContent to fill the header. Ad link clicks and calls raise
 * a click count that is stored in preferences, and reaching the threshold sends a
 * membership-extension request.
 */
package com.calleto.workers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.adapter.FetchAdapter;
import com.calleto.workers.bean.FetchBean;
import com.calleto.workers.earn.AdsDetailActivity;
import com.calleto.workers.helpers.AnswerMarketService;
import com.calleto.workers.helpers.OnResponseListener;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.FetchModel;
import com.calleto.workers.models.ads.AdMarketView;
import com.calleto.workers.models.ads.AddPreview;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.special.SpecialDetailActivity;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.UIUtil;

import io.intercom.com.bumptech.glide.Glide;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SpecialFragment extends Fragment implements View.OnClickListener
        , AdapterView.OnItemClickListener
        , SwipeRefreshLayout.OnRefreshListener
        , IResponseCallback
{
    /**
     * Request code that onRequestPermissionsResult checks, so a CALL_PHONE grant resumes the ad
     * call the user tapped.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 0;
    /**
     * extendMembership compares with ==, so only the click that brings the count to exactly 5
     * sends the request, and later clicks do not.
     */
    private static final int MEMBERSHIP_CLICKED = 5;
    /**
     * Delay used by setTimeToQueryAds: 60*60*1000 = 3,600,000 ms, one hour.
     */
    private static final int QUERY_ADS_TIME = 60*60*1000;
    /**
     * Filled by SpecialFragment_MembersInjector through inject(this) in onViewCreated, and null
     * before that call.
     */
    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;
    /**
     * Measured width of the large ad image, recorded once by the pre-draw listener in
     * onViewCreated.
     */
    private int widthImg;
    private ViewGroup header;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView adImageNormal, adImageSmall;
    private FetchAdapter adapter;
    private View view, emptyView;
    private TextView title, carTitle, taxTitle, allTitle;
    private RelativeLayout filterCategory;
    private ImageButton btnFilter;
    private ImageButton btnCloseFilter;
    private Integer userId;
    /**
     * Used as a format string in onItemClick, with each item's id substituted to build the detail
     * URL.
     */
    private String FETCH_URL = null;
    private Context context;
    private LinearLayout infoLayout, clickLayout;
    private AddPreview addPreview;
    /**
     * Last full list received; category filters always start from this list rather than from the
     * filtered one.
     */
    private List<FetchBean> fetchBeen = new ArrayList<>();
    /**
     * Reused buffer that filterFetchByCategory clears and refills on each category choice.
     */
    private List<FetchBean> fetchBeenFilter = new ArrayList<>();
    /**
     * Holds the membership-extension requests; it is unsubscribed in onDestroyView.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Reloaded from preferences on every resume, then raised by each ad link click or ad call and
     * written back in extendMembership.
     */
    private int clickedCount;

    private String urlAnswerRequest;
    private int queryCount;
    Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context and userId are captured here; userId goes into ad analytics and into the
        // ownership check in checkAdExisted.
        context = getContext();
        userId = SharedPrefHelper.getUserId(context);
        view = inflater.inflate(R.layout.activity_fetch,null);
        activity = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection has to happen here, before onResume calls onRefresh, which reads prefs.
        SherpaApplication.getComponent().inject(this);
        queryCount = 0;
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fetch_list_swipe);
        emptyView = view.findViewById(R.id.fetch_empty);
        emptyView.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.fetch_title);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.fetch_list);
        emptyView.setVisibility(View.GONE);
        // Inflated against listView only to get layout params and not attached; updateAdContent
        // adds it as a header once an ad arrives.
        header = (ViewGroup) getLayoutInflater().inflate(R.layout.special_header, listView, false);
        adapter = new FetchAdapter(fetchBeen, getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        filterCategory = (RelativeLayout) view.findViewById(R.id.filter_category);
        btnFilter = (ImageButton) view.findViewById(R.id.btn_filter);
        btnFilter.setOnClickListener(this);
        btnCloseFilter = (ImageButton) view.findViewById(R.id.btn_close_category);
        btnCloseFilter.setOnClickListener(this);
        allTitle = (TextView) view.findViewById(R.id.txt_all);
        carTitle = (TextView) view.findViewById(R.id.txt_car);
        taxTitle = (TextView) view.findViewById(R.id.txt_tax);
        allTitle.setOnClickListener(this);
        carTitle.setOnClickListener(this);
        taxTitle.setOnClickListener(this);

        adImageNormal = (ImageView) header.findViewById(R.id.ads_img_250);
        adImageSmall = (ImageView) header.findViewById(R.id.ads_img_50);
        adImageNormal.setOnClickListener(this);
        adImageSmall.setOnClickListener(this);
        // The width is only known after layout, so the height is set just before the first draw.
        ViewTreeObserver vto = adImageNormal.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run once; returning true lets that draw go
                // ahead.
                adImageNormal.getViewTreeObserver().removeOnPreDrawListener(this);
                widthImg = adImageNormal.getMeasuredWidth();
                // keep the 300x250 ad aspect ratio
                int height = widthImg * 250 / 300;
                ViewGroup.LayoutParams layoutParams = adImageNormal.getLayoutParams();
                layoutParams.height = height;
                return true;
            }
        });
        ((TextView) header.findViewById(R.id.speak_rep)).setOnClickListener(this);
        ((TextView) header.findViewById(R.id.click_to_learn)).setOnClickListener(this);

        infoLayout = (LinearLayout) header.findViewById(R.id.info_layout);
        clickLayout = (LinearLayout) header.findViewById(R.id.click_layout);
        // Stored once per view and formatted with an item id later.
        FETCH_URL = Constants.getFetchPreviewUrl(-1);
        // Because onEventFetch is sticky, registering at once delivers the last posted FetchEvent,
        // so the list can reappear from an earlier fetch before a new one finishes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment refetches offers and ads, closes the category panel and
        // reloads the stored click count.
        onRefresh();
        filterCategory.setVisibility(View.INVISIBLE);
        clickedCount = SharedPrefHelper.getClickedAds(context);
    }

    /**
     * parseData may post from any thread; ThreadMode.MAIN moves delivery to the UI thread because
     * this method touches views. It stops the spinner whatever the result.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventFetch(AmayaEvent.FetchEvent event) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // A non-empty list replaces fetchBeen and is shown. An empty or null list with success set
        // only clears the adapter and leaves the empty view as it is. A list that failed changes
        // nothing.
        if(event.fetchBeen != null && event.fetchBeen.size() > 0) {
            fetchBeen = event.fetchBeen;
            updateData(fetchBeen);
        } else if(event.success && adapter != null) {
            adapter.clear();
        }
    }

    /**
     * A non-empty list updates the badge and the adapter and shows the list. An empty list, or a
     * null adapter, shows the empty view instead. Filtered lists also pass through here, so
     * choosing a category with 3 matches sets the badge to 3.
     */
    private void updateData(List<FetchBean> fetchBeen) {
        if(adapter != null && fetchBeen.size() > 0) {
            updateBadgeNumber(fetchBeen.size());
            adapter.setItems(fetchBeen);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Sends the stored user id, API key, last city and region, and the application-wide
        // coordinates; the reply comes back through parseData because this is passed as the
        // callback.
        FetchModel.instance().getFetchData(getActivity(), prefs.getUserId()
                , prefs.getApiKey()
                , prefs.getLastCity()
                , prefs.getLastRegion()
                , SherpaApplication.latitude
                , SherpaApplication.longitude
                , this
        );
        // Runs the ad query on every refresh, subject to the conditions in handleQueryAds.
        handleQueryAds();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter:
                // Toggles the category panel and asks MainActivity to show or hide its full-screen
                // background to match.
                if(filterCategory.getVisibility() == View.INVISIBLE) {
                    showFullBackground(true, false);
                    filterCategory.setVisibility(View.VISIBLE);
                } else {
                    showFullBackground(false, false);
                    filterCategory.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_close_category:
                if(filterCategory.getVisibility() == View.VISIBLE) {
                    showFullBackground(false, false);
                    filterCategory.setVisibility(View.INVISIBLE);
                }
                break;
            // "All" shows the full list again without refiltering.
            case R.id.txt_all:
                closeCategory();
                updateFilterResult(fetchBeen);
                updateTitle(getString(R.string.title_special));
                break;
            case R.id.txt_car:
                closeCategory();
                filterFetchByCategory(getString(R.string.title_category_car));
                updateTitle(getString(R.string.title_category_car));
                break;
            case R.id.txt_tax:
                closeCategory();
                filterFetchByCategory(getString(R.string.title_category_tax));
                updateTitle(getString(R.string.title_category_tax));
                break;
            // Tapping the empty view hides it, shows the spinner and refetches; onEventFetch turns
            // the spinner off.
            case R.id.fetch_empty:
                emptyView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.speak_rep:
                // Both header buttons need an ad, because the header is only added once an ad has
                // been loaded.
                if (addPreview != null) {
                    handleCall(addPreview);
                }
                break;
            case R.id.click_to_learn:
                if (addPreview != null) {
                    handleClickAdPreview(addPreview);
                }
                break;
            default: break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Once the header is added, position 0 is the ad, so it opens the ad detail screen and
        // returns before any adapter lookup.
        if(listView.getHeaderViewsCount() == 1 && i == 0) {
            if(addPreview != null && getActivity() != null) {
                JSONObject eventKey = new JSONObject();
                try {
                    eventKey.put("user_id", userId);
                    eventKey.put("ads_link", addPreview.getImageUrl());
                    Amplitude.getInstance().logEvent("E_ARITY_ADS_LINK_CLICKED", eventKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), AdsDetailActivity.class);
                intent.putExtra("ads_preview", addPreview);
                startActivity(intent);
            }
            return;
        }
        // Removes the header offset: with the header, tap position 3 maps to adapter item 2;
        // without it, the position is used as it is.
        int position = listView.getHeaderViewsCount() == 1 && i >= 1 ? i - 1 : i;
        FetchBean fetchBean = adapter.getItem(position);
        if (fetchBean != null) {
            Intent intent = new Intent(getActivity(), SpecialDetailActivity.class);
            intent.putExtra("title", fetchBean.getCompany());
            intent.putExtra("url", String.format(FETCH_URL, fetchBean.getId()));
            intent.putExtra("promo", fetchBean.getPromo());
            intent.putExtra("promo_link", fetchBean.getPromo_link());
            UIUtil.startActivity(getActivity(), intent);
            // The same click is logged to three analytics services, followed by Flurry and
            // Amplitude events that carry the id and URL.
            Amplitude.getInstance().logEvent("Special_Promotion_Clicked");
            FlurryAgent.logEvent("Special_Promotion_Clicked");
            Answers.getInstance().logCustom(new CustomEvent("Special_Promotion_Clicked"));
            Map<String, String> param = new HashMap<>();
            param.put("id", fetchBean.getId() + "");
            param.put("url", String.format(FETCH_URL, fetchBean.getId()));
            param.put("event", "click");
            FlurryAgent.logEvent("OPEN_SPECIAL_LINK", param);
            JSONObject eventKey = new JSONObject();
            try {
                eventKey.put("id", fetchBean.getId() + "");
                eventKey.put("url", String.format(FETCH_URL, fetchBean.getId()));
                eventKey.put("event", "click");
                Amplitude.getInstance().logEvent("Clicked_Special_Link", eventKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object parseData(String data, String url) {
        // fastjson parses the body into FetchBean objects; the list reaches the UI through the
        // sticky event, not through the return value, which is always null.
        List<FetchBean> fetches = JSONArray.parseArray(data,FetchBean.class);
        EventBus.getDefault().postSticky(new AmayaEvent.FetchEvent(fetches, true));
        return null;
    }

    private void updateBadgeNumber(int specialCount) {
        // Stores the count on MainActivity, then sends a local broadcast so a registered receiver
        // can redraw the badge.
        MainActivity.specialCount = specialCount;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("fetch_special_success"));
    }

    /**
     * Acts only while the panel is open, so picking a category never toggles the background when
     * the panel is already closed.
     */
    private void closeCategory() {
        if(filterCategory.getVisibility() == View.VISIBLE) {
            filterCategory.setVisibility(View.INVISIBLE);
            showFullBackground(false, false);
        }
    }

    private void showFullBackground(boolean show, boolean drawerOpened) {
        // Does nothing when the host is not MainActivity, since only that activity has showFullBg.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showFullBg(show, drawerOpened);
        }
    }

    /**
     * Matching is exact string equality between each item's category and the localized category
     * title. Since it always starts from fetchBeen, switching from one category to another filters
     * the full list.
     */
    private void filterFetchByCategory(String category) {
        fetchBeenFilter.clear();
        for(FetchBean fetchBean : fetchBeen) {
            if(fetchBean.getCategory().equals(category)) {
                fetchBeenFilter.add(fetchBean);
            }
        }
        updateFilterResult(fetchBeenFilter);
    }

    private void updateFilterResult(List<FetchBean> fetchBeen) {
        updateData(fetchBeen);
    }

    private void updateTitle(String newTitle) {
        if(title != null) {
            title.setText(newTitle);
        }
    }

    private void updateAdContent(AddPreview addPreview) {
        this.addPreview = addPreview;
        // The header count check keeps repeated ad queries from adding the same header twice.
        if(listView != null && header != null && listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(header);
        }
        if(this.addPreview != null) {
            // isClick chooses which of the two header layouts is visible; the other is hidden.
            if(addPreview.isClick()) {
                infoLayout.setVisibility(View.GONE);
                clickLayout.setVisibility(View.VISIBLE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.GONE);
            }
            // Loads the image into the small or the large view and hides the other one, so only
            // one ad image shows.
            if(addPreview.isSmallSize()) {
                Glide.with(context).load(addPreview.getImageUrl()).into(adImageSmall);
                adImageSmall.setVisibility(View.VISIBLE);
                adImageNormal.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(addPreview.getImageUrl()).into(adImageNormal);
                adImageNormal.setVisibility(View.VISIBLE);
                adImageSmall.setVisibility(View.GONE);
            }
        }
        // A display event is logged every time an ad is applied, including on each refresh.
        JSONObject eventKey = new JSONObject();
        try {
            eventKey.put("user_id", userId);
            eventKey.put("ads_desc", addPreview.getImageUrl());
            Amplitude.getInstance().logEvent("E_ARITY_ADS_DISPLAYED", eventKey);
            FlurryAgent.logEvent("E_ARITY_ADS_DISPLAYED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryAds() {
        // activity is set in onCreateView; without it no query is made.
        if (activity == null) {
            return;
        }
        AnswerMarketService.getInstance(getActivity()).queryAds(new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response that comes back after the fragment is detached is ignored.
                if (!isAdded()) {
                    return;
                }
                Log.d("TAG", "onResponse" + jsonObject);
                if (jsonObject != null) {
                    getAdsInfo(jsonObject);
                }
            }

            @Override
            public void onFailure(String message) {
                // getAdsInfo ignores null, so a failed query keeps any ad already shown.
                getAdsInfo(null);
            }
        });
    }

    /**
     * Stores the ad id together with the current user through Realm's insert-or-update inside one
     * write transaction.
     */
    private void saveAdsDisplay(String id) {
        AdMarketView adMarketView = new AdMarketView();
        adMarketView.setImage(id);
        adMarketView.setUserId(userId);
        Realm realm = SherpaApplication.getRealmConfig();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(adMarketView);
        realm.commitTransaction();
    }

    /**
     * True only when a stored record has a matching imageUrl and belongs to the current user;
     * findFirst gives null when none matches.
     */
    private boolean checkAdExisted(String id) {
        AdMarketView adMarketView = SherpaApplication.getRealmConfig()
                .where(AdMarketView.class)
                .equalTo("imageUrl", id)
                .findFirst();
        if(adMarketView != null && userId.equals(adMarketView.getUserId())) {
            return true;
        }
        return false;
    }

    /**
     * The click is logged even when the action is empty, but only a non-empty action is counted
     * and opened.
     */
    private void handleClickAdPreview(AddPreview addPreview) {
        String action = addPreview.getAction();
        JSONObject eventKey = new JSONObject();
        try {
            eventKey.put("user_id", userId);
            eventKey.put("ads_link", action);
            Amplitude.getInstance().logEvent("E_ARITY_ADS_LINK_CLICKED", eventKey);
            FlurryAgent.logEvent("E_ARITY_ADS_LINK_CLICKED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(action)) {
            if(!action.startsWith("http://") && !action.startsWith("https://"))
                action = "http://" + action;
            clickedCount++;
            extendMembership(clickedCount);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
        }
    }

    /**
     * Reached only once CALL_PHONE is granted; ACTION_CALL places the call directly to the action
     * value with a tel: scheme, after the click is counted.
     */
    private void handleSpeakRep(AddPreview addPreview) {
        JSONObject eventKey = new JSONObject();
        try {
            eventKey.put("user_id", userId);
            eventKey.put("ads_call", addPreview.getAction());
            Amplitude.getInstance().logEvent("E_ARITY_ADS_CALLED", eventKey);
            FlurryAgent.logEvent("E_ARITY_ADS_CALLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clickedCount++;
        extendMembership(clickedCount);
        String uri = "tel:" + addPreview.getAction() ;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    private void handleQueryAds() {
        // Ads are queried only for a US location with the answer-market preference on and a stored
        // score above 0; otherwise the current header is left unchanged.
        if (SherpaApplication.isUSLocation() && SharedPrefHelper.getAnswerMarket(context)
                && SharedPrefHelper.getArityScore(context) > 0) {
            queryAds();
        }
    }

    private void getAdsInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            AddPreview addPreview = new AddPreview();
            // optString returns an empty string for a missing key, so absent fields become empty
            // strings, not null.
            addPreview.setType(jsonObject.optString("type"));
            addPreview.setImageUrl(jsonObject.optString("image"));
            addPreview.setAction(jsonObject.optString("action"));
            addPreview.setWidth(jsonObject.optString("width"));
            addPreview.setHeight(jsonObject.optString("height"));
            updateAdContent(addPreview);
        }
    }

    /**
     * Schedules one handleQueryAds call after QUERY_ADS_TIME on the Timer's own background thread,
     * not on the main thread.
     */
    private void setTimeToQueryAds() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d("TAG", "set time to re query");
                handleQueryAds();
            }
        };
        timer.schedule(task, QUERY_ADS_TIME);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because a single permission is requested; a denial
        // drops the tap.
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleSpeakRep(addPreview);
        }
    }

    private void handleCall(AddPreview addPreview) {
        if (getActivity() == null) {
            return;
        }
        // Without the permission, the request goes out and the call continues in
        // onRequestPermissionsResult; with it, the call is placed directly and a SecurityException
        // is caught.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
        } else try {
            handleSpeakRep(addPreview);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void extendMembership(int clickedCount) {
        // The count is saved on every click, so it carries over between sessions through onResume.
        SharedPrefHelper.setClickedAds(context, clickedCount);
        if (clickedCount == MEMBERSHIP_CLICKED) {
            // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; March gives 2 + 1 = 3.
            int month = Calendar.getInstance().get(Calendar.MONTH)+1;
            if (!SharedPrefHelper.getClientPremium(context)) {
                // Premium clients are skipped. The request runs on the io scheduler, and its
                // result is only logged on the main thread.
                subscriptions.add(endpoints.extendMembership(prefs.getUserId(),prefs.getApiKey(),month+"",5)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<ResponseBody>() {
                            @Override
                            public void call(ResponseBody responseBody) {
                                Log.d("Clicked ads", "extend membership success");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.d("Clicked ads", "extend membership fail");
                            }
                        }));
            }
        }
    }
}
