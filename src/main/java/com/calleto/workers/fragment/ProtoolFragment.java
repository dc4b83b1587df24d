/*
 * Runs the work-tab entrance screen: it shows feature tiles and badge counts, and opens the
 * matching screen when a tile is tapped. On view creation it registers with EventBus, reads city
 * and region from prefs and requests service infos. On each resume it queries Travis state,
 * reloads specials at most once per 30 seconds with up to three attempts, refreshes the Intercom
 * unread badge and requests membership status. Special and Travis results are posted as sticky
 * events that the @Subscribe methods apply on the main thread, so a result still reaches a newly
 * created view. The membership response stores an expiry flag, and heatmap and compass taps read
 * it to choose between the feature and the membership screen.
 */
package com.calleto.workers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.amplitude.api.Amplitude;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.calleto.workers.MainActivity;
import com.calleto.workers.MembershipActivity;
import com.calleto.workers.R;
import com.calleto.workers.Utils;
import com.calleto.workers.activity.CompassActivity;
import com.calleto.workers.activity.FetchActivity;
import com.calleto.workers.activity.HeatMapsActivity;
import com.calleto.workers.activity.HotAreaActivity;
import com.calleto.workers.activity.InsuranceActivity;
import com.calleto.workers.bean.FetchBean;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.FetchModel;
import com.calleto.workers.models.HeatMapModel;
import com.calleto.workers.models.TravisModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.models.network.ServiceInfo;
import com.calleto.workers.travis.TravisActivity;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.UIUtil;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtoolFragment extends Fragment {
    /**
     * Copied from prefs in onViewCreated and again on each reload in onResume, then passed to
     * FetchModel with every specials request.
     */
    String city;
    String region;
    /**
     * Taken from MainActivity in onViewCreated and null before it; onResume and the callbacks rely
     * on onViewCreated having run first.
     */
    SharedPrefsHelper prefs;
    private TextView specialNumView;
    private TextView intercomNumView;
    /**
     * Epoch milliseconds of the last specials reload; it starts at 0, so the first onResume always
     * reloads.
     */
    private long lastUpdateMills;
    /**
     * Requests made in the current specials cycle; a new cycle and each success reset it to 0, and
     * getDataForSpecial sends nothing once it reaches 3.
     */
    private int retryCount;
    /**
     * Container of the specials badge; updateFetchView hides it when there are no specials.
     */
    private View specialParentView;
    @BindView(R.id.layout_heatmap)
    RelativeLayout fragMapHeatmap;
    @BindView(R.id.layout_compass)
    RelativeLayout fragMapCompass;
    @BindView(R.id.layout_travis)
    RelativeLayout fragMapTravis;
    @BindView(R.id.layout_hotspot)
    RelativeLayout fragMapHotspot;

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root layout params from the XML are not applied.
        view = inflater.inflate(R.layout.frag_protool_entrance, null);
        // Fills the four @BindView tiles and wires onClick; it must run before travisIcon can
        // touch fragMapTravis.
        ButterKnife.bind(this, view);
        specialParentView = view.findViewById(R.id.layout_special);
        specialNumView = (TextView) view.findViewById(R.id.frag_map_special_num);
        intercomNumView = (TextView) view.findViewById(R.id.frag_map_intercom_num);
        Amplitude.getInstance().logEvent("Work_Tab_Tapped");
        FlurryAgent.logEvent("Work_Tab_Tapped");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView ties the subscription to the view;
        // sticky Fetch and Travis events posted earlier are delivered at once, which restores the
        // badge and Travis tile after the view is recreated.
        EventBus.getDefault().register(this);
        // The cast assumes the host activity is MainActivity and throws otherwise.
        MainActivity activity = (MainActivity) getActivity();
        prefs = activity.getPrefs();
        city = prefs.getLastCity();
        region = prefs.getLastRegion();
        // The insurance tile shows only when the stored flag is true; any other value hides it.
        boolean isGeico = Boolean.valueOf(SharedPrefHelper.getGeico(activity));
        if (isGeico) {
            view.findViewById(R.id.layout_insurance).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_insurance).setVisibility(View.GONE);
        }
        // onEventServiceInfoBack handles ServiceInfoEvent results.
        HeatMapModel.instance().getServiceInfos(activity, prefs);
        // The fetch callbacks must exist before getDataForSpecial passes them to FetchModel, and
        // onResume runs after this point.
        initFetchListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // get state of Travis.
        TravisModel.instance().getTravisStateData(getActivity(), prefs.getUserId(), prefs.getApiKey(),
                new IResponseCallback() {
                    @Override
                    public Object parseData(String response, String path) {
                        // Parses only replies for the Travis state path into a string-to-boolean
                        // map; the sticky event is posted only when travis_enabled is true.
                        if(path.equals("https://www.app-backend.example/m/travis/state/")){
                            Gson gson = new Gson();
                            LinkedTreeMap<String, Boolean> map = gson.fromJson(response, new TypeToken<Object>() {
                            }.getType());
                            if(map.get("travis_enabled")){
                                EventBus.getDefault().postSticky(
                                        new AmayaEvent.TravisIconDisplayEvent(map.get("travis_enabled")));
                            }
                        }
                        return null;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UIUtil.toastNetworkError(getActivity());
                    }
                });

        // Throttle: with the last reload at 100000 ms, a resume at 125000 ms gives 25000, which is
        // not over 30000, so it skips; at 131000 ms it reloads. The timestamp is set before the
        // request, so a failed cycle also waits 30 s.
        if (System.currentTimeMillis() - lastUpdateMills > 30 * 1000) {
            lastUpdateMills = System.currentTimeMillis();
            // Gives the new cycle its full three attempts.
            retryCount = 0;
            // Reread because the stored city or region may have changed since the last load.
            city = prefs.getLastCity();
            region = prefs.getLastRegion();
            getDataForSpecial();
        }
        int intercomCount = Intercom.client().getUnreadConversationCount();
        // A zero unread count hides the badge rather than showing "0".
        if (intercomCount == 0) {
            intercomNumView.setVisibility(View.GONE);
        } else {
            intercomNumView.setText(String.valueOf(intercomCount));
            intercomNumView.setVisibility(View.VISIBLE);
        }
        // Unlike specials, membership status is requested on every resume.
        fetchPremiumMessage();
    }

    private IResponseCallback fetchCall;
    private Response.ErrorListener fetchError;

    /**
     * Creates each callback once; the null checks keep the same instances, so every
     * getDataForSpecial call passes the same pair.
     */
    private void initFetchListener() {
        if (fetchCall == null) {
            fetchCall = new IResponseCallback() {
                @Override
                public Object parseData(String result, String path) {
                    // A success restores the retry budget, so a later failure can retry again.
                    retryCount = 0;
                    // Parses the JSON array into FetchBean objects and posts them sticky;
                    // onEventFetch then updates the badge.
                    List<FetchBean> fetchList = JSONArray.parseArray(result, FetchBean.class);
                    AmayaEvent.FetchEvent dataEvent = new AmayaEvent.FetchEvent(fetchList, true);
                    EventBus.getDefault().postSticky(dataEvent);
                    return null;
                }
            };
        }
        if (fetchError == null) {

            fetchError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String json = null;
                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null && response.data != null) {
                        json = new String(response.data);
                    }
                    // Retries after logging. Each request has already raised retryCount, so a
                    // cycle makes at most three requests in all.
                    volleyError.printStackTrace();
                    // retry, limited by retryCount
                    getDataForSpecial();
                }
            };
        }
    }

    /**
     * Sticky, so the last posted list is applied on registration as well as on each new post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventFetch(AmayaEvent.FetchEvent event) {
        List<FetchBean> fetchList = event.fetchBeen;
        updateFetchView(fetchList);
    }

    /**
     * Sticky, so the last Travis state applies to a recreated view too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void TravisIconDisplayEvent(AmayaEvent.TravisIconDisplayEvent event) {
        travisIcon(event.success);
    }

    private void updateFetchView(List<FetchBean> fetchList) {
        // Null or empty hides the count (GONE) and makes the parent INVISIBLE, which keeps its
        // space in the layout; a list of 4 shows "4".
        if (fetchList == null || fetchList.size() == 0) {
            specialNumView.setVisibility(View.GONE);
            specialParentView.setVisibility(View.INVISIBLE);
        } else {
            specialParentView.setVisibility(View.VISIBLE);
            specialNumView.setVisibility(View.VISIBLE);
            specialNumView.setText(String.valueOf(fetchList.size()));
        }
    }

    /**
     * Every tile listed here routes through this switch; most branches open a screen and log the
     * same event name to Amplitude, Flurry and Answers.
     */
    @OnClick({R.id.layout_heatmap, R.id.layout_compass, R.id.layout_travis, R.id.layout_hotspot,
            R.id.layout_support, R.id.layout_special, R.id.layout_insurance})
    public void onClick(View view) {
        switch (view.getId()) {
            // Heatmap and compass check membership expiry first, in their navigate methods.
            case R.id.layout_heatmap:
                navigateToHeatmap();
                break;
            case R.id.layout_compass:
                navigateToCompass();
                break;
            case R.id.layout_travis:
                UIUtil.startActivity(getActivity(), TravisActivity.class);
                Amplitude.getInstance().logEvent("Travis_Icon_Tapped");
                FlurryAgent.logEvent("Travis_Icon_Tapped");
                Answers.getInstance().logCustom(new CustomEvent("Travis_Icon_Tapped"));
                break;
            case R.id.layout_hotspot:
                Intent hotspotIntent = new Intent(getActivity(), HotAreaActivity.class);
                UIUtil.startActivity(getActivity(), hotspotIntent);
                Amplitude.getInstance().logEvent("Hotspot_Icon_Tapped");
                FlurryAgent.logEvent("Hotspot_Icon_Tapped");
                Answers.getInstance().logCustom(new CustomEvent("Hotspot_Icon_Tapped"));
                break;
            case R.id.layout_insurance:
                UIUtil.startActivity(getActivity(), InsuranceActivity.class);
                Amplitude.getInstance().logEvent("E_INSURANCE_ICON_TAPPED");
                FlurryAgent.logEvent("E_INSURANCE_ICON_TAPPED");
                Answers.getInstance().logCustom(new CustomEvent("E_INSURANCE_ICON_TAPPED"));
                break;
            case R.id.layout_support:
                // Opens the Intercom conversation list instead of an app activity.
                Intercom.client().displayConversationsList();
                Amplitude.getInstance().logEvent("Intercom_Icon_Tapped");
                FlurryAgent.logEvent("Intercom_Icon_Tapped");
                Answers.getInstance().logCustom(new CustomEvent("Intercom_Icon_Tapped"));
                break;
            case R.id.layout_special:
                Intent fetchIntent = new Intent(getActivity(), FetchActivity.class);
                UIUtil.startActivity(getActivity(), fetchIntent);
                Amplitude.getInstance().logEvent("Special_Icon_Tapped");
                FlurryAgent.logEvent("Special_Icon_Tapped");
                Answers.getInstance().logCustom(new CustomEvent("Special_Icon_Tapped"));
                break;
            default:
                break;
        }
    }

    /**
     * Post-increment compares the old value: counts 0, 1 and 2 send a request and leave 1, 2 and
     * 3; at 3 nothing is sent. It is called from onResume and from the fetch error listener.
     */
    public void getDataForSpecial() {
        if (retryCount++ < 3) {
            FetchModel.instance().getFetchData(getActivity(), prefs.getUserId(), prefs.getApiKey(), city, region,
                    prefs.getLastLatitude(), prefs.getLastLongitude(),
                    fetchCall, fetchError);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventServiceInfoBack(AmayaEvent.ServiceInfoEvent serviceInfoEvent) {
        // Needs a successful event with at least one service info.
        if (serviceInfoEvent.success && (serviceInfoEvent.serviceInfos != null && serviceInfoEvent.serviceInfos.size() > 0)) {
            ArrayList<String> filterPlatforms = prefs.getFilterPlatforms();
            // Seeds the filter with every service name only when none is stored; a non-empty saved
            // selection is left as it is.
            if (filterPlatforms == null || filterPlatforms.size() == 0) {
                if (filterPlatforms == null) {
                    filterPlatforms = new ArrayList<>();
                }
                for (ServiceInfo serviceInfo : serviceInfoEvent.serviceInfos) {
                    filterPlatforms.add(serviceInfo.getName());
                }
                prefs.updateFilterPlatforms(filterPlatforms);
            }
        }
    }

    // show or hide the Travis entry
    public void travisIcon(boolean state) {
        // GONE, not INVISIBLE, so a hidden Travis tile frees its space.
        if(state == true){
            fragMapTravis.setVisibility(View.VISIBLE);
        } else{
            fragMapTravis.setVisibility(View.GONE);
        }
    }

    private void fetchPremiumMessage() {
        // Body holds userId and apiKey; if put throws, the exception is logged and the request is
        // still built with what was added.
        JSONObject newObject = new JSONObject();
        try {
            newObject.put("userId", SharedPrefHelper.getUserId(getActivity()));
            newObject.put("apiKey", SharedPrefHelper.getApiKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl("/m/user/membership/"), newObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // and the views are no longer usable.
                        if (!ProtoolFragment.this.isAdded()) {
                            return;
                        }
                        JSONObject membershipObj = response.optJSONObject("membership");
                        if (membershipObj != null) {
                            // A missing is_premium counts as not premium.
                            boolean isPremium = membershipObj.optBoolean("is_premium", false);
                            // optString gives an empty string when the key is missing, and that
                            // value is stored unchanged.
                            String trialDate = membershipObj.optString("trial_expiration_date");
                            prefs.setMembershipExpirationDate(trialDate);
                            String formatString = "yyyy-MM-dd";
                            String premiumTrialEndDate = trialDate;
                            SimpleDateFormat r = new SimpleDateFormat(formatString);
                            // If parsing fails, expireDate stays at the current time and the
                            // failure is logged to Crashlytics with the raw string.
                            Date expireDate = new Date();
                            try {
                                expireDate = r.parse(premiumTrialEndDate);
                            } catch (ParseException e) {
                                Crashlytics.setString("Expiration date", premiumTrialEndDate);
                                Crashlytics.logException(e);
                            }
                            // Moves today to 23:59 so the day difference is taken from the end of
                            // today.
                            Calendar today = Calendar.getInstance();
                            today.set(Calendar.HOUR_OF_DAY, 23);
                            today.set(Calendar.MINUTE, 59);
                            // Expired only when the day difference is negative and is_premium is
                            // false; a premium user is never marked expired.
                            boolean isExpired = Utils.getDayDifference(today.getTime(), expireDate) < 0 && isPremium == false;
                            SharedPrefHelper.setClientExpired(getActivity(), isExpired);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued only when online; offline, the stored expiry flag keeps its last value.
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        }
    }

    private void navigateToCompass() {
        // Taps can arrive while detached, when there is no activity to start from.
        if (getActivity() == null) {
            return;
        }
        boolean isExpired = SharedPrefHelper.getClientExpired(getActivity());
        // An expired client goes to MembershipActivity through the fragment's own startActivity,
        // and no tap event is logged.
        if (isExpired) {
            Intent i = new Intent(getActivity(), MembershipActivity.class);
            startActivity(i);
        } else {
            UIUtil.startActivity(getActivity(), CompassActivity.class);
            Amplitude.getInstance().logEvent("Compass_Icon_Tapped");
            FlurryAgent.logEvent("Compass_Icon_Tapped");
            Answers.getInstance().logCustom(new CustomEvent("Compass_Icon_Tapped"));
        }
    }

    private void navigateToHeatmap() {
        // Same pattern as navigateToCompass: no activity means no action, and an expired client
        // goes to the membership screen without analytics.
        if (getActivity() == null) {
            return;
        }
        boolean isExpired = SharedPrefHelper.getClientExpired(getActivity());
        if (isExpired) {
            Intent i = new Intent(getActivity(), MembershipActivity.class);
            startActivity(i);
        } else {
            Intent intent = new Intent(getActivity(), HeatMapsActivity.class);
            UIUtil.startActivity(getActivity(), intent);
            Amplitude.getInstance().logEvent("Heatmap_Icon_Tapped");
            FlurryAgent.logEvent("Heatmap_Icon_Tapped");
            Answers.getInstance().logCustom(new CustomEvent("Heatmap_Icon_Tapped"));
        }
    }
}
