/*
 * Shows a pull-to-refresh list of popular venues, hot spots and coming events near the user, under
 * a header with a ticking clock, the last update time and a city guide link. In onCreate it picks
 * a position from the location permission, a fused fix, the app-wide coordinates or the saved
 * prefs, stores it in the adapter, and fills the list from JSON cached in prefs. Then, if the
 * position check calls for a reload, it starts the poi, event, spot and city guide requests
 * through HotspotModel. Callbacks store results in fields and signal mDataHanlder or EventBus, and
 * once the poi, spot and event flags are all true, checkAndRefreshData rebuilds the adapter in a
 * fixed group order. A separate weak-referenced handler redraws the clock once a second while the
 * activity is resumed.
 */
package com.calleto.workers.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.calleto.workers.Constants;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.adapter.HotSpotAdapter;
import com.calleto.workers.bean.CityGuideBean;
import com.calleto.workers.bean.HotEvent;
import com.calleto.workers.bean.HotspotPoi;
import com.calleto.workers.bean.IHotBean;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.HotspotModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.SphericalUtil;
import com.calleto.workers.util.UIUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh and click listener, and also as an EventBus subscriber, which is
 * registered in onCreate and unregistered in onDestroy.
 */
public class HotAreaActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Only TimeUpdateHandler handles this code; onResume, onPause and onDestroy remove it so that
     * at most one tick chain runs.
     */
    private static final int MSG_UPDATE_TIME = 233;

    /**
     * Delay in milliseconds between clock redraws, so the header label changes about once a
     * second.
     */
    private static final long UPDATE_DELAY = 1000;

    /**
     * Codes 1 to 5 are what mDataHanlder switches on; each one marks one data source finished
     * before the loading and rebuild checks run.
     */
    private static final int MSG_CALL_BACK_POIS = 1;

    private static final int MSG_CALL_BACK_SPOTS = 2;

    private static final int MSG_EMPTY_POI_DATA = 3;

    /**
     * Unlike the other codes, this one also shows the no-data toast and the empty view when the
     * poi result was empty too.
     */
    private static final int MSG_EMPTY_SPOT_DATA = 4;

    private static final int MSG_CALL_BACK_EVENTS = 5;

    /**
     * Section header rows with item type 2, added in front of their group; group ids are 0 for
     * pois, 1 for spots and 2 for events.
     */
    private IHotBean defaultPoi;
    private IHotBean defaultSpot;

    /**
     * mCalendar and mDate are reused by updateTime and setLastUpdateTime, which overwrite both on
     * every call, so neither keeps a value between calls.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private final Date mDate = new Date();

    private SwipeRefreshLayout mRefrshLayout;

    /**
     * Indexed with DAY_OF_WEEK - 1 in updateTime, so the days resource needs seven entries
     * beginning with Sunday.
     */
    private String[] mWeeks;

    private TextView mTimeLabel;

    private TextView mUpdateLabel;

    /**
     * Posts the clock ticks; it holds the activity only weakly (see TimeUpdateHandler).
     */
    private final TimeUpdateHandler mHandler = new TimeUpdateHandler(this);
    private HotSpotAdapter mListAdapter;

    /**
     * Both are set once in onCreate from the US-locale calendar and sent with each poi, event and
     * spot request, including those started from onRefresh.
     */
    private int weekDay = 0;
    private int hour = 0;

    private TextView cityGuideView;

    /**
     * Latest parsed results from the network callbacks; null means no data, and an empty list is
     * turned into null before checkAndRefreshData reads these.
     */
    private List<HotspotPoi> arrayPois;
    private List<HotspotPoi> arraySpots;
    private List<HotEvent> arrayEvents;

    /**
     * Completion flags: poi, spot and event gate the list rebuild, while guide, spot and event
     * gate stopping the spinner in checkAndCancelLoading.
     */
    private boolean poiLoadingFinished;
    private boolean eventLoadFinished;

    private boolean spotLoadingFinished;
    private boolean guideLoadingFinished;

    private Geocoder geocoder;

    /**
     * Set when the poi response is empty or holds zero pois; the spot callback reads it to decide
     * whether to send MSG_EMPTY_SPOT_DATA.
     */
    private boolean emptyPoiData;

    private View emptyLayout;

    /**
     * parttern0 parses UTC event timestamps, parttern1 formats a short month and day, and
     * parttern2 formats the hour with AM/PM, which getTimeStr lower-cases, for example 7PM to 7pm.
     */
    private String parttern0 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private String parttern1 = "MMM d";
    private String parttern2 = "ha";

    /**
     * Shared by all getTimeStr calls, each of which resets its zone and pattern before use;
     * onCreate replaces it with a default-locale instance.
     */
    private SimpleDateFormat eventSdf = new SimpleDateFormat(parttern0, Locale.US);
    private Calendar calendar;
    /**
     * Today's date in parttern1 form, filled lazily by the first getTimeStr call and then kept for
     * the life of the activity.
     */
    private String eventToday;
    /**
     * Today's date as MM/dd/yyyy with the leading zeros of the month removed, so a month written
     * 09 shows as 9 while the day keeps its zero.
     */
    private String timeDayStr;

    /**
     * Maps Calendar.DAY_OF_WEEK % 7 to the day index sent to the server (Sunday = 0 ... Saturday = 6).
     */
    private int[] weekDays = {6, 0, 1, 2, 3, 4, 5};

    private String[] mons = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};

    /**
     * Filled by the SherpaApplication component in onCreate, before initSelfLocation and initCache
     * read it.
     */
    @Inject
    SharedPrefsHelper prefs;

    private boolean refreshData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_area);
        // Injection has to come before initSelfLocation and initCache, since both read prefs.
        SherpaApplication.getComponent().inject(this);
        // Registers the @Subscribe methods, which receive the poi, spot, event, city guide,
        // geocode and vote events.
        EventBus.getDefault().register(this);

        mWeeks = getResources().getStringArray(R.array.days);
        geocoder = new Geocoder(this, Locale.US);
        // The adapter must exist before initSelfLocation, because that method writes the chosen
        // coordinates into it.
        mListAdapter = new HotSpotAdapter(this);
        mRefrshLayout = findViewById(R.id.swipe_layout);
        emptyLayout = findViewById(R.id.hotspot_empty);

        mRefrshLayout.setOnRefreshListener(this);

        findViewById(R.id.btn_add).setOnClickListener(this);
        emptyLayout.setOnClickListener(this);

        // True when no location permission is granted, when there is no fused fix, or when a fix
        // is more than 500 from the saved position; only a nearby fresh fix gives false, which
        // skips the reload and keeps the cached list.
        boolean checkLocationBox = initSelfLocation();

        defaultPoi = new HotspotPoi();
        defaultPoi.setItemType(2);
        defaultPoi.setGroupId(0);
        defaultPoi.setName("Popular Venue Now");
        // The poi header goes in first, so initCache can append cached pois straight after it.
        mListAdapter.add(defaultPoi);

        defaultSpot = new HotspotPoi();
        defaultSpot.setName("Hot Spots For You");
        defaultSpot.setGroupId(1);
        defaultSpot.setItemType(2);

        defaultEvent = new HotEvent();
        defaultEvent.setName("Coming Events");
        defaultEvent.setGroupId(2);
        defaultEvent.setItemType(2);

        ListView mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(mListAdapter);
        // The spinner is shown only when a reload is about to start.
        mRefrshLayout.setRefreshing(checkLocationBox);

        long curMills = new Date().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // replaceFirst with 0* matches at the very start only, so it strips just the month's
        // leading zeros.
        timeDayStr = sdf.format(curMills).replaceFirst("0*", "");
        eventSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        calendar = Calendar.getInstance();

        initHeader(mRecyclerView);
        // initHeader has to run first, because initCache may call updateCityGuide, which writes to
        // cityGuideView.
        initCache();

        HotspotPoi hotspotPoi = new HotspotPoi();
        hotspotPoi.poi_latitude = prefs.getLastLatitude();
        hotspotPoi.poi_longitude = prefs.getLastLongitude();

        Calendar calendar = Calendar.getInstance(Locale.US);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Saturday gives 7 % 7 = 0 and weekDays[0] = 6, and Sunday gives 1 and weekDays[1] = 0.
        weekDay = weekDays[calendar.get(Calendar.DAY_OF_WEEK) % 7];

        if (checkLocationBox) {
            requestHotPois();
            requestEvents();
            requestHotSpot();
            requestCityGuide();
        }

        // A saved time of 0 (never updated) leaves the update label in its layout state.
        setLastUpdateTime(prefs.getLastUpdateTime());

        findViewById(R.id.hotspot_back).setOnClickListener(this);
        findViewById(R.id.hotspot_faq).setOnClickListener(this);
    }

    /**
     * Header row for the events group, created in onCreate next to the other two headers.
     */
    private IHotBean defaultEvent;

    /**
     * Rebuilds the list from the last responses saved in prefs, so content shows before any reload
     * ends. The raw poi response is parsed as an object with a pois field. Spots were saved by
     * parseSpots with poi_name filled in, so they are parsed with fromCache true and skip
     * geocoding.
     */
    private void initCache() {
        String cachePois = prefs.getLastHotPois();

        List<HotspotPoi> poisCache = null;
        if (!TextUtils.isEmpty(cachePois)) {
            poisCache = parsePois(cachePois, true);
        }

        String cacheSpots = prefs.getLastHotSpots();
        List<HotspotPoi> spotCache = null;
        if (!TextUtils.isEmpty(cacheSpots)) {
            spotCache = parseSpots(cacheSpots, true);
        }

        if (poisCache != null && poisCache.size() > 0) {
            mListAdapter.addAll(poisCache);
        }

        if (spotCache != null && spotCache.size() > 0) {
            // The spot start index is the count after the spot header is added; with the poi
            // header, three pois and the spot header the count is 5, so the first spot is at index
            // 5.
            mListAdapter.add(defaultSpot);
            mListAdapter.setSpotStartIndex(mListAdapter.getCount());
            mListAdapter.addAll(spotCache);
        }

        String cacheEvents = prefs.getLastHotEvents();
        if (!TextUtils.isEmpty(cacheEvents)) {
            List<HotEvent> eventList = parseEvents(cacheEvents);
            if (eventList != null && eventList.size() > 0) {
                mListAdapter.add(defaultEvent);
                mListAdapter.addAll(eventList);
            }
        }

        // A cached city guide response restores the guide link without a request.
        String cityGuide = prefs.getCityGuide();
        if (isNotEmpty(cityGuide)) {
            CityGuideBean bean = JSON.parseObject(cityGuide, CityGuideBean.class);
            updateCityGuide(bean);
        }
    }

    /**
     * Chooses the coordinates for every request, writes them to the adapter (and to prefs when
     * they come from a fix or the app-wide values), and returns whether the data should be
     * reloaded.
     */
    private boolean initSelfLocation() {
        int locationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION);
        int locationPermission1 = ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION);

        // The prefs fallback is used only when both fine and coarse permission are denied; the
        // caller still reloads with those coordinates.
        if (locationPermission != PackageManager.PERMISSION_GRANTED &&
                locationPermission1 != PackageManager.PERMISSION_GRANTED) {
            mListAdapter.updateLatLng(prefs.getLastLatitude(),
                    prefs.getLastLongitude());
            return true;
        }

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this).
                addApi(LocationServices.API).
                addApi(Places.PLACE_DETECTION_API).
                build();

        // The last fused fix is read only if the client reports itself connected; otherwise
        // mLocation stays null and the app-wide or saved coordinates are used.
        Location mLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (mLocation == null) {
            // A zero in either app-wide coordinate counts as unset; the values are turned into
            // floats because prefs store floats.
            if (SherpaApplication.latitude != 0 && SherpaApplication.longitude != 0) {
                float lastLat = Float.parseFloat(String.valueOf(SherpaApplication.latitude));
                float lastLng = Float.parseFloat(String.valueOf(SherpaApplication.longitude));

                prefs.setLastLatitude(lastLat);
                prefs.setLastLongitude(lastLng);
                mListAdapter.updateLatLng(lastLat, lastLng);
            } else {
                mListAdapter.updateLatLng(prefs.getLastLatitude(),
                        prefs.getLastLongitude());
            }
            return true;
        }

        // The distance must be taken before the next lines overwrite the saved position, or it
        // would compare the fix with itself.
        double distance = SphericalUtil.computeDistance(mLocation.getLatitude(),
                mLocation.getLongitude(), prefs.getLastLatitude(), prefs.getLastLongitude());

        prefs.setLastLatitude((float) mLocation.getLatitude());
        prefs.setLastLongitude((float) mLocation.getLongitude());
        mListAdapter.updateLatLng(mLocation.getLatitude(), mLocation.getLongitude());

        // Only reload when the user has moved more than 500 from the last saved position
        return distance > 500;
    }

    /**
     * Holds the clock label, the update label and the city guide link in a ListView header, so
     * clearing the adapter does not remove them.
     */
    private void initHeader(ListView mListView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.item_hotspot_header, null);
        mTimeLabel = headerView.findViewById(R.id.time_label);
        mUpdateLabel = headerView.findViewById(R.id.update_time_label);
        cityGuideView = headerView.findViewById(R.id.header_coty_guide);
        cityGuideView.setOnClickListener(this);

        mListView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotspot_back:
                finish();
                break;
            // A tap on the empty view hides it and runs the same reload as a pull gesture.
            case R.id.hotspot_empty:
                emptyLayout.setVisibility(View.GONE);
                mRefrshLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.btn_add:
                startActivity(new Intent(this, SharePoiActivity.class));
                Amplitude.getInstance().logEvent("Contribute_Poi_Clicked");
                FlurryAgent.logEvent("Contribute_Poi_Clicked");
                Answers.getInstance().logCustom(new CustomEvent("Contribute_Poi_Clicked"));
                break;
            case R.id.hotspot_faq:
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("title", "HotSpot");
                intent.putExtra("track", true);
                intent.putExtra("url", Constants.getFAQUrlForHotspot(0));
                UIUtil.startActivity(this, intent);
                break;
            case R.id.header_coty_guide:
                // updateCityGuide sets the tag only when a city name exists, so a null tag means
                // no guide has loaded; the view is hidden and the guide is requested again.
                Object tag = v.getTag();
                if (tag == null) {
                    cityGuideView.setVisibility(View.GONE);
                    requestCityGuide();
                    return;
                }

                CityGuideBean guideBean = (CityGuideBean) tag;

                intent = new Intent(this, CityGuideActivity.class);
                intent.putExtra("bean", guideBean);
                UIUtil.startActivity(this, intent);
                Amplitude.getInstance().logEvent("City_Guide_Clicked");
                FlurryAgent.logEvent("City_Guide_Clicked");
                Answers.getInstance().logCustom(new CustomEvent("City_Guide_Clicked"));
                break;
        }
    }

    /**
     * Resets the poi, spot and event flags so checkAndRefreshData waits for all three new
     * responses before clearing and rebuilding the list.
     */
    @Override
    public void onRefresh() {
        refreshData = true;
        emptyPoiData = false;
        poiLoadingFinished = false;
        spotLoadingFinished = false;
        eventLoadFinished = false;
        requestHotPois();
        requestHotSpot();
        requestEvents();
        requestCityGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending tick first keeps the clock to a single chain, since each updateTime
        // posts the next one.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        updateTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock while the screen is not in the foreground; onResume starts it again.
        mHandler.removeMessages(MSG_UPDATE_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_UPDATE_TIME);
        // Drops pending data messages before the handler is released and EventBus stops delivering
        // to this activity.
        mDataHanlder.removeCallbacksAndMessages(null);
        mDataHanlder = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Formats the current hour, minute and weekday, for example 14:05 on a Tuesday gives 02:05pm
     * with mWeeks[2], wraps it in a font color tag, and appends timeDayStr. It then posts the next
     * tick one second later.
     */
    private void updateTime() {
        mDate.setTime(System.currentTimeMillis());
        mCalendar.setTime(mDate);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int day = mCalendar.get(Calendar.DAY_OF_WEEK);
        String time = String.format("<font color='#E0504F'>%s %s</font>",
                getHour(hour, minute), mWeeks[day - 1]);
        mTimeLabel.setText(Html.fromHtml(String.format("Current time:%s, %s", time, timeDayStr)));
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_DELAY);
    }

    /**
     * Formats a saved timestamp into the update label; only positive values are shown.
     */
    private void setLastUpdateTime(long time) {
        if (time > 0) {
            mDate.setTime(time);
            mCalendar.setTime(mDate);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendar.get(Calendar.MINUTE);
            mUpdateLabel.setText(getString(R.string.last_update_time,
                    getHour(hour, minute)));
            mUpdateLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts a 24-hour time into a 12-hour string: hour 0 becomes 12am, 1 to 11 stay am, 12 is
     * pm, and 13 to 23 lose 12 and are pm, so 0:07 gives 12:07am and 18:05 gives 06:05pm.
     */
    private String getHour(int hour, int minute) {
        String am = "am";
        if (hour == 0) {
            hour = 12;
        } else if (hour < 12) {
            am = "am";
        } else if (hour != 12) {
            hour -= 12;
            am = "pm";
        } else {
            am = "pm";
        }
        return String.format("%02d:%02d%s", hour, minute, am);
    }

    /**
     * Every case sets its source's finished flag, then checks whether to stop the spinner and
     * whether to rebuild the list.
     */
    private Handler mDataHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CALL_BACK_POIS:
                    poiLoadingFinished = true;
                    checkAndCancelLoading();
                    checkAndRefreshData();
                    break;
                case MSG_CALL_BACK_SPOTS:
                    spotLoadingFinished = true;
                    checkAndCancelLoading();
                    checkAndRefreshData();
                    break;
                case MSG_EMPTY_POI_DATA:
                    poiLoadingFinished = true;
                    checkAndCancelLoading();
                    checkAndRefreshData();
                    break;
                case MSG_EMPTY_SPOT_DATA:
                    // The toast and empty view appear only when the pois were empty too; the
                    // spinner and rebuild checks still run afterward.
                    if (emptyPoiData) {
                        Toast.makeText(HotAreaActivity.this, R.string.no_data_pax,
                                Toast.LENGTH_SHORT).show();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    spotLoadingFinished = true;
                    checkAndCancelLoading();
                    checkAndRefreshData();
                    break;
                case MSG_CALL_BACK_EVENTS:
                    eventLoadFinished = true;
                    checkAndCancelLoading();
                    checkAndRefreshData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the spinner and asks for popular venues at the adapter's coordinates for the current
     * weekday and hour.
     */
    private void requestHotPois() {
        mRefrshLayout.setRefreshing(true);
        HotspotModel.instance().getHotPois(this, prefs, mListAdapter.getSelfLat(),
                mListAdapter.getSelfLng(), weekDay, hour, new IResponseCallback() {
                    @Override
                    public String parseData(String o, String msg) {
                        poiLoadingFinished = true;
                        // The raw response is cached even when empty, so an empty reply also
                        // clears the cached pois for initCache.
                        prefs.setLastHotPois(o);
                        if (TextUtils.isEmpty(o)) {
                            arrayPois = null;
                            emptyPoiData = true;
                        } else {
                            arrayPois = parsePois(o, false);
                            // An empty list becomes null so that checkAndRefreshData treats no
                            // pois and zero pois the same.
                            if (arrayPois != null && arrayPois.size() == 0) {
                                arrayPois = null;
                                emptyPoiData = true;
                            }
                        }
                        // The callback only stores results; the UI work happens when mDataHanlder
                        // handles this message.
                        mDataHanlder.sendEmptyMessage(MSG_CALL_BACK_POIS);
                        return o;
                    }
                });
    }

    /**
     * Treats the event as an empty poi result: marks pois finished and empty, then runs the
     * rebuild and spinner checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPois(AmayaEvent.HotPoisEvent evt) {
        poiLoadingFinished = true;
        emptyPoiData = true;
        arrayPois = null;
        checkAndRefreshData();
        checkAndCancelLoading();
    }

    /**
     * Reads the pois field as a string and parses it into HotspotPoi objects; the result is the
     * same for cached and fresh input.
     */
    private List<HotspotPoi> parsePois(String response, boolean fromCache) {
        JSONObject jsonObject = JSON.parseObject(response);
        String poisStr = jsonObject.getString("pois");
        return JSON.parseArray(poisStr, HotspotPoi.class);
    }

    /**
     * Requests coming events with the same position, weekday and hour as the other lists; the raw
     * response is cached before parsing.
     */
    private void requestEvents() {
        HotspotModel.instance().getTradingEvents(this, prefs, mListAdapter.getSelfLat(),
                mListAdapter.getSelfLng(), weekDay, hour, new IResponseCallback() {
                    @Override
                    public Object parseData(String o, String msg) {
                        eventLoadFinished = true;
                        prefs.setLastHotEvents(o);
                        // An empty string and an empty JSON array both leave arrayEvents null.
                        if (!TextUtils.isEmpty(o) && !"[]".equals(o)) {
                            arrayEvents = parseEvents(o);
                        } else {
                            arrayEvents = null;
                        }

                        mDataHanlder.sendEmptyMessage(MSG_CALL_BACK_EVENTS);
                        return null;
                    }
                });
    }

    /**
     * Parses the event array and gives each event item type 3 and a display time; null or empty
     * input is returned unchanged.
     */
    private List<HotEvent> parseEvents(String response) {
        List<HotEvent> array = JSONArray.parseArray(response, HotEvent.class);
        if(array == null || array.size() == 0){
            return array;
        }

        int size = array.size();
        for (int i = 0; i < size; i++) {
            HotEvent hotEvent = array.get(i);
            try {
                hotEvent.setTimeStr(getTimeStr(hotEvent.getStart_time(), hotEvent.getEnd_time()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            hotEvent.setItemType(3);
        }
        return array;
    }

    /**
     * Parses both timestamps as UTC and formats them in the device time zone. It returns Today 6pm
     * - 9pm when the event starts today and ends the same day, start date, 6pm - 9pm for another
     * single day, and start date, 8pm - end date, 2am when it spans days.
     */
    private String getTimeStr(String start_time, String end_time) throws ParseException {
        eventSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        eventSdf.applyPattern(parttern0);
        Date start = eventSdf.parse(start_time);
        Date end = eventSdf.parse(end_time);

        // From here the same formatter outputs local time, so the dates and hours below follow the
        // device zone.
        eventSdf.setTimeZone(TimeZone.getDefault());
        eventSdf.applyPattern(parttern1);

        if (eventToday == null) {
            Date nowDate = Calendar.getInstance().getTime();
            eventToday = eventSdf.format(nowDate);
        }

        String startDate = eventSdf.format(start);
        String endDate = eventSdf.format(end);

        eventSdf.applyPattern(parttern2);
        String startTime = eventSdf.format(start).toLowerCase();
        String endTime = eventSdf.format(end).toLowerCase();

        // Both dates are compared in parttern1 form, so events on the same calendar day count as
        // single-day whatever their hours.
        boolean singleDay = startDate.equals(endDate);
        return eventToday.equals(startDate) && singleDay ?
                String.format("Today %1$s - %2$s", startTime, endTime) :
                singleDay ? String.format("%1$s, %2$s - %3$s", startDate, startTime, endTime) :
                        String.format("%1$s, %2$s - %3$s, %4$s", startDate, startTime, endDate,
                                endTime);
    }

    /**
     * Requests hot spots; parseSpots geocodes each entry and saves the spot cache itself.
     */
    private void requestHotSpot() {
        HotspotModel.instance().getHotspots(this, prefs, mListAdapter.getSelfLat(),
                mListAdapter.getSelfLng(), weekDay, hour, new IResponseCallback() {
                    @Override
                    public String parseData(String o, String msg) {
                        spotLoadingFinished = true;
                        try {
                            if (TextUtils.isEmpty(o)) {
                                // An empty reply clears the spot cache; if the pois were also
                                // empty, the empty-data message is sent before the normal spot
                                // message.
                                prefs.setLastHotSpots("");
                                arraySpots = null;
                                if (emptyPoiData) {
                                    mDataHanlder.sendEmptyMessage(MSG_EMPTY_SPOT_DATA);
                                }
                            } else {
                                arraySpots = parseSpots(o, false);
                                if (arraySpots != null && arraySpots.size() == 0) {
                                    arraySpots = null;
                                    if (emptyPoiData) {
                                        mDataHanlder.sendEmptyMessage(MSG_EMPTY_SPOT_DATA);
                                    }
                                }
                            }
                            mDataHanlder.sendEmptyMessage(MSG_CALL_BACK_SPOTS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return o;
                    }
                });
    }

    private boolean isNotEmpty(String poiZip) {
        return !TextUtils.isEmpty(poiZip);
    }

    /**
     * Builds item-type-1 HotspotPoi rows from an array of objects with lat and lon. For cached
     * input the saved poi_name is used. For fresh input each position is reverse-geocoded, and the
     * JSON objects are collected again with the name added, then written to the spot cache.
     */
    private ArrayList<HotspotPoi> parseSpots(String response, boolean fromCache) {
        ArrayList<HotspotPoi> arrayPois = new ArrayList<>();
        JSONArray array = JSON.parseArray(response);
        JSONArray poisStr = new JSONArray();
        if (array != null && array.size() > 0) {
            JSONObject jsonObject;
            HotspotPoi poi;
            int count = array.size();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                jsonObject = JSONObject.parseObject(array.getString(i));
                poi = new HotspotPoi();
                poi.poi_latitude = jsonObject.getDouble("lat");
                poi.poi_longitude = jsonObject.getDoubleValue("lon");
                poi.itemType = 1;
                if (fromCache) {
                    poi.poi_name = jsonObject.getString("poi_name");
                } else {
                    try {
                        List<Address> addresses = geocoder.getFromLocation(poi.poi_latitude,
                                poi.poi_longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            // The builder is shared across spots, so it is emptied before each
                            // address is read.
                            builder.delete(0, builder.length());
                            Address address = addresses.get(0);
                            // Feature name, street, locality and admin area are joined by spaces,
                            // and missing parts are skipped; trim removes the trailing space.
                            if (isNotEmpty(address.getFeatureName())) {
                                builder.append(address.getFeatureName()).append(" ");
                            }
                            if (isNotEmpty(address.getThoroughfare())) {
                                builder.append(address.getThoroughfare()).append(" ");
                            }
                            if (isNotEmpty(address.getLocality())) {
                                builder.append(address.getLocality()).append(" ");
                            }
                            if (isNotEmpty(address.getAdminArea())) {
                                builder.append(address.getAdminArea()).append(" ");
                            }
                            poi.setPoi_name(builder.toString().trim());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // When the Geocoder gives no name, the spot is passed to
                    // HotspotModel.geodecode instead.
                    if (TextUtils.isEmpty(poi.poi_name)) {
                        HotspotModel.instance().geodecode(this, poi, null);
                    }
                    // The name is stored back into the JSON so the cache can be read later with
                    // fromCache true and without geocoding.
                    jsonObject.put("poi_name", poi.poi_name);
                    poisStr.add(jsonObject.toJSONString());
                }
                arrayPois.add(poi);
            }
        }

        // Only a network parse writes the cache; zero entries save an empty JSON array.
        if (!fromCache) {
            prefs.setLastHotSpots(poisStr.toJSONString());
        }
        return arrayPois;
    }

    /**
     * Treats the event as no spots: marks spots finished with no data, then runs both checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSpots(AmayaEvent.HotSpotsEvent evt) {
        spotLoadingFinished = true;
        arraySpots = null;
        checkAndCancelLoading();
        checkAndRefreshData();
    }

    /**
     * Same method name as the spot handler; EventBus tells the two apart by parameter type. It
     * clears the events and marks them finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSpots(AmayaEvent.HotEventsEvent evt) {
        eventLoadFinished = true;
        arrayEvents = null;
        checkAndCancelLoading();
        checkAndRefreshData();
    }

    /**
     * Stops the spinner once the city guide, spots and events are done; checkAndRefreshData also
     * stops it once the pois, spots and events are done.
     */
    public void checkAndCancelLoading() {
        if (guideLoadingFinished && spotLoadingFinished && eventLoadFinished) {
            mRefrshLayout.setRefreshing(false);
        }
    }

    /**
     * Posted from loadingCityGuide's callback; a null bean arrives with success false and leaves
     * the guide view unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCityGuide(AmayaEvent.CityGuideEvent evt) {
        guideLoadingFinished = true;
        checkAndCancelLoading();
        if (evt.success) {
            updateCityGuide(evt.bean);
        }
    }

    /**
     * An empty city name hides the link with a fade-out. Otherwise it shows the name and stores
     * the bean as the tag that onClick opens.
     */
    private void updateCityGuide(CityGuideBean bean) {
        if (TextUtils.isEmpty(bean.getCity_name())) {
            cityGuideView.setVisibility(View.GONE);
            cityGuideView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim
                    .fade_out));
            return;
        }
        cityGuideView.setText(getString(R.string.city_guide, bean.getCity_name()));
        cityGuideView.setVisibility(View.VISIBLE);
        cityGuideView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        cityGuideView.setTag(bean);
    }

    /**
     * Runs only after the pois, spots and events have all finished. It clears the adapter and adds
     * each non-empty group after its header, in the order pois, spots, events. The empty view
     * appears only when all three groups are empty.
     */
    private void checkAndRefreshData() {
        if (poiLoadingFinished && spotLoadingFinished && eventLoadFinished) {
            mRefrshLayout.setRefreshing(false);
            mListAdapter.clear();
            boolean hasPoiData = arrayPois != null && arrayPois.size() > 0;
            boolean hasSpotData = arraySpots != null && arraySpots.size() > 0;

            if (hasPoiData) {
                mListAdapter.add(defaultPoi);
                mListAdapter.addAll(arrayPois);
            }

            if (arraySpots != null && arraySpots.size() > 0) {
                mListAdapter.add(defaultSpot);
                // Marks where the spots begin, after the poi rows and the spot header, which the
                // adapter needs for the spot rows.
                mListAdapter.setSpotStartIndex(mListAdapter.getCount());
                mListAdapter.addAll(arraySpots);
            }

            if (arrayEvents != null && arrayEvents.size() > 0) {
                mListAdapter.add(defaultEvent);
                mListAdapter.addAll(arrayEvents);
            } else if (!hasPoiData && !hasSpotData) {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // The saved time is what setLastUpdateTime shows the next time the activity is
            // created.
            prefs.setLastUpdateTime(System.currentTimeMillis());
        }
    }

    /**
     * Static with a weak reference, so a pending delayed tick does not keep a finished activity
     * alive; if the activity is gone, the tick is dropped and the chain ends.
     */
    private static class TimeUpdateHandler extends Handler {

        private WeakReference<HotAreaActivity> mActivity;

        public TimeUpdateHandler(HotAreaActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    HotAreaActivity activity = mActivity.get();
                    if (activity == null) {
                        return;
                    }
                    activity.updateTime();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Redraws the current rows without rebuilding the list when a geocoding event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGeo(AmayaEvent.GeoEvent evt) {
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Gets a city name by reverse-geocoding the adapter's position, using locality and then admin
     * area. With no address or an IOException, it falls back to the last saved city.
     */
    public void requestCityGuide() {
        try {
            List<Address> addresses = geocoder.getFromLocation(mListAdapter.getSelfLat(),
                    mListAdapter.getSelfLng(), 1);
            String cityName;
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                cityName = address.getLocality();
                if (TextUtils.isEmpty(cityName)) {
                    cityName = address.getAdminArea();
                }
            } else {
                cityName = prefs.getLastCity();
            }
            loadingCityGuide(cityName);
        } catch (IOException e1) {
            loadingCityGuide(prefs.getLastCity());
            e1.printStackTrace();
        }
    }

    /**
     * Caches the raw guide response, parses it, and posts a CityGuideEvent whose success flag is
     * whether parsing gave a bean; with EventBus MAIN mode, the UI update runs on the main thread.
     */
    private void loadingCityGuide(String cityName) {
        HotspotModel.instance().getCityGuide(this, prefs, mListAdapter.getSelfLat(),
                mListAdapter.getSelfLng(), cityName, new IResponseCallback() {
                    @Override
                    public Object parseData(String o, String msg) {
                        prefs.setCityGuide(o);
                        CityGuideBean bean = JSON.parseObject(o, CityGuideBean.class);
                        EventBus.getDefault().post(new AmayaEvent.CityGuideEvent(bean, bean != null));
                        return null;
                    }
                });
    }

    /**
     * Sends the vote with no callback; this activity reacts to votes only through onEventVote.
     */
    public void votePoi(HotspotPoi poi) {
        HotspotModel.instance().votePoi(this, prefs, poi, null);
    }

    /**
     * Redraws the list only when the vote succeeded, but logs the vote to all three analytics
     * services either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVote(AmayaEvent.VoteEvent evt) {
        if (evt.success) {
            mListAdapter.notifyDataSetChanged();
        }
        Amplitude.getInstance().logEvent("Vote_Poi");
        FlurryAgent.logEvent("Vote_Poi");
        Answers.getInstance().logCustom(new CustomEvent("Vote_Poi"));
    }

}
