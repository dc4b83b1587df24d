/*
 * Builds POST requests to the backend for trending POIs, events, hotspots, a city guide, POI votes
 * and POI shares, plus GET requests for Google reverse geocoding, and hands each one to the shared
 * request queue only when the network manager reports the device online. Each backend request
 * carries the user id and API key read from the prefs helper. Results reach callers through the
 * IResponseCallback passed in or, where a method supplies a default for a null callback, through
 * an EventBus event. Error listeners post the matching event, usually empty or flagged false, so
 * subscribers learn that the call ended. The geodecode overloads chain down to one that formats
 * the URL and queues the request, and paraGeoData parses the geocoding reply.
 */
package com.calleto.workers.models;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calleto.workers.R;
import com.calleto.workers.bean.CityGuideBean;
import com.calleto.workers.bean.HotspotPoi;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.network.AmayaRequest;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Holds no per-call state: every method builds its own parameters and listeners, so one shared
 * instance serves all callers.
 */
public class HotspotModel {
    private static final String TAG = HotspotModel.class.getSimpleName();
    /**
     * Created on the first instance() call and reused afterwards.
     */
    private static HotspotModel model;

    /**
     * Monitor that serialises creation of the shared instance.
     */
    private static Object lock = new Object();

    /**
     * Private, so instance() is the only way to obtain an object.
     */
    private HotspotModel() {

    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating their own.
     */
    public static HotspotModel instance() {
        if (model == null) {
            synchronized (lock) {
                if (model == null) {
                    model = new HotspotModel();
                }
            }
        }
        return model;
    }

    /**
     * Sends the integer day and hours under the keys "day" and "hour"; the given callback receives
     * the successful response.
     */
    public void getHotPois(Context context, SharedPrefsHelper prefsHelper, double latitude, double longitude, int day, int hours, IResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // org.json rejects NaN or infinite doubles with a JSONException, and the catch below
            // only prints it, so keys after the failing put are left out and the request is still
            // sent; a NaN latitude, for instance, leaves only userId and apiKey in params.
            params.put("userId", prefsHelper.getUserId());
            params.put("apiKey", prefsHelper.getApiKey());
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("day", day);
            params.put("hour", hours);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure the listener prints the error and posts an empty HotPoisEvent, which tells
        // subscribers the call ended without data.
        AmayaRequest request = new AmayaRequest<>(Request.Method.POST, "https://www.api-host.example/u/trending/pois/", params, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                }
                error.printStackTrace();
                EventBus.getDefault().post(new AmayaEvent.HotPoisEvent());
            }
        });
        // When offline the request is built but never queued, so neither the callback nor the
        // error listener runs and no event is posted; only the toast appears.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * Same parameters and flow as getHotPois, sent to the events endpoint; a failure posts
     * HotEventsEvent.
     */
    public void getTradingEvents(Context context, SharedPrefsHelper prefsHelper, double latitude, double longitude, int day, int hours, IResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", prefsHelper.getUserId());
            params.put("apiKey", prefsHelper.getApiKey());
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("day", day);
            params.put("hour", hours);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AmayaRequest request = new AmayaRequest<>(Request.Method.POST, "https://www.api-host.example/u/trending/events/", params, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                }
                error.printStackTrace();
                EventBus.getDefault().post(new AmayaEvent.HotEventsEvent());
            }
        });
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * Same parameters and flow as getHotPois, sent to the hotspots endpoint; a failure posts
     * HotSpotsEvent.
     */
    public void getHotspots(Context context, SharedPrefsHelper prefsHelper, double latitude, double longitude, int day, int hours, IResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", prefsHelper.getUserId());
            params.put("apiKey", prefsHelper.getApiKey());
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("day", day);
            params.put("hour", hours);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AmayaRequest request = new AmayaRequest<>(Request.Method.POST, "https://www.api-host.example/u/trending/hotspots/", params, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);

                }
                error.printStackTrace();
                EventBus.getDefault().post(new AmayaEvent.HotSpotsEvent());
            }
        });
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * get city guide data
     */
    public void getCityGuide(Context context, SharedPrefsHelper prefsHelper, double latitude, double longitude, String city, IResponseCallback callback) {
        // Default handling when no callback is given: an empty result posts CityGuideEvent(null,
        // false), otherwise fastjson maps the body onto CityGuideBean and posts it with true; the
        // raw string is returned either way.
        if (callback == null) {
            callback = new IResponseCallback() {
                @Override
                public String parseData(String result, String extra) {
                    if (TextUtils.isEmpty(result)) {
                        EventBus.getDefault().post(new AmayaEvent.CityGuideEvent(null, false));
                    } else {
                        CityGuideBean guide = JSON.parseObject(result, CityGuideBean.class);
                        EventBus.getDefault().post(new AmayaEvent.CityGuideEvent(guide, true));
                    }
                    return result;
                }
            };
        }
        // Saved before any network check, so the city is stored even when the device is offline or
        // the request later fails.
        prefsHelper.setLastCity(city);//cache last city guide city
        JSONObject params = new JSONObject();
        try {
            params.put("userId", prefsHelper.getUserId());
            params.put("apiKey", prefsHelper.getApiKey());
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            // Sends a city name instead of the day and hour used by the trending calls.
            params.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This listener does not print the error; it posts the same (null, false) event as an
        // empty body, so subscribers handle both cases alike.
        AmayaRequest request = new AmayaRequest<>(Request.Method.POST, "https://www.api-host.example/u/city/guide/", params, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                }
                EventBus.getDefault().post(new AmayaEvent.CityGuideEvent(null, false));
            }
        });
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * vote to a hot poi
     */
    public void votePoi(Context context, SharedPrefsHelper prefsHelper, HotspotPoi poi, IResponseCallback callback) {
        // Default success handling changes the passed poi in place, marking it voted and raising
        // its upvote count by one (4 becomes 5), then posts VoteEvent(true); the response body is
        // not inspected.
        if (callback == null) {
            callback = new IResponseCallback() {
                @Override
                public String parseData(String result, String extra) {
                    poi.setVoted(true);
                    poi.setUpvote(poi.getUpvote() + 1);//up vote number add one
                    EventBus.getDefault().post(new AmayaEvent.VoteEvent(true));
                    return result;
                }
            };
        }
        JSONObject params = new JSONObject();
        try {
            params.put("userId", prefsHelper.getUserId());
            params.put("apiKey", prefsHelper.getApiKey());
            // Reads the public id field of the poi directly.
            params.put("poi", poi.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed vote posts VoteEvent(false) and leaves the poi's voted flag and count
        // unchanged.
        AmayaRequest request = new AmayaRequest<>(Request.Method.POST, "https://www.api-host.example/u/poi/vote/", params, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);

                }
                error.printStackTrace();
                EventBus.getDefault().post(new AmayaEvent.VoteEvent(false));
            }
        });
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * use google geo decoder, only get name and street address
     */
    public void geodecode(Context context, HotspotPoi poi, IResponseCallback callback) {
        // Passes findCity as false, so the default parsing only replaces the poi name with the
        // formatted address and skips the city search.
        geodecode(context, false, poi, callback);
    }

    /**
     * use google geo decoder
     */
    public void geodecode(Context context, double latitude, double longitude, IResponseCallback callback, Response.ErrorListener errorListener) {
        // %f prints six decimals and Locale.US forces a dot separator, so 48.8566, 2.3522 becomes
        // latlng=48.856600,2.352200 whatever the device locale.
        String urlPattern = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&key=%s";
        String url = String.format(Locale.US, urlPattern, latitude, longitude, context.getString(R.string.google_geo_key));
        // GET with no body; failures go to the listener the caller supplies.
        AmayaRequest request = new AmayaRequest<>(Request.Method.GET, url, null, callback, errorListener);
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * use google geo decoder
     */
    public void geodecode(Context context, double latitude, double longitude, IResponseCallback callback) {
        // Default failure handling posts GeoEvent(null).
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                }
                error.printStackTrace();
                EventBus.getDefault().post(new AmayaEvent.GeoEvent(null));
            }
        };
        geodecode(context, latitude, longitude, callback, errorListener);
    }

    /**
     * use google geo decoder
     */
    public void geodecode(Context context, boolean findCity, HotspotPoi poi, IResponseCallback callback) {
        // The default callback runs paraGeoData and discards its city array; only its side
        // effects, renaming the poi and posting GeoEvent, reach the app.
        if (callback == null) {
            callback = new IResponseCallback() {
                @Override
                public String parseData(String result, String extra) {
                    paraGeoData(result, extra, findCity, poi);
                    return result;
                }
            };
        }
        // The poi is dereferenced for its coordinates, so it must not be null on this path.
        geodecode(context, poi.poi_latitude, poi.poi_longitude, callback);
    }

    /**
     * GET with no body and no error listener, gated by the same online check as the other
     * requests.
     */
    public void getGeoCity(Context context) {
        AmayaRequest request = new AmayaRequest<>(Request.Method.GET, "https://geoip-db.com/json/", null, new IResponseCallback() {
            @Override
            public Object parseData(String result, String extra) {
                return null;
            }
        }, null);
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

    /**
     * Parse a geocoding result; when findCity is set, returns the locality and sublocality names.
     */
    public String[] paraGeoData(String result, String extra, boolean findCity, HotspotPoi poi) {
        // Slot 0 receives the locality short name and slot 1 the sublocality long name; either
        // stays null when not found, and the array always has two entries.
        String[] citys = new String[2];
        try {
            if (!TextUtils.isEmpty(result)) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                // Any status other than "OK" falls through with no GeoEvent posted, so a
                // subscriber waiting on it gets nothing.
                if ("OK".equals(jsonObject.getString("status"))) {
                    JSONArray results = jsonObject.getJSONArray("results");
                    if (results != null && results.size() > 0) {
                        // Only the first, best-ranked result is read.
                        com.alibaba.fastjson.JSONObject obj = results.getJSONObject(0);
                        String addrComponents = obj.getString("address_components");
                        String address = obj.getString("formatted_address");
                        if (poi != null) {
                            // The poi name is overwritten with the full formatted address, not a
                            // place name.
                            poi.setPoi_name(address);
                        }
                        if (findCity) {
                            JSONArray components = JSONArray.parseArray(addrComponents);//address components
                            if (components != null && components.size() > 0) {
                                int size = components.size();
                                // Scans components in order; a later match of the same type
                                // overwrites an earlier one while the other slot is still empty.
                                // With a sublocality "Brooklyn" followed by a locality "New York",
                                // slot 1 is set first, slot 0 second, and the check below then
                                // ends the scan.
                                for (int i = 0; i < size; i++) {
                                    com.alibaba.fastjson.JSONObject obj_p = components.getJSONObject(i);
                                    JSONArray types = obj_p.getJSONArray("types");
                                    String short_name = obj_p.getString("short_name");
                                    String long_name = obj_p.getString("long_name");
                                    if (types != null && types.size() > 0) {
                                        int typeLength = types.size();
                                        for (int j = 0; j < typeLength; j++) {
                                            String type = types.getString(j);
                                            // Matches exactly, so a type such as
                                            // "sublocality_level_1" on its own does not fill slot
                                            // 1.
                                            if ("sublocality".equals(type)) {
                                                citys[1] = long_name;
                                                if (!TextUtils.isEmpty(citys[0])) {
                                                    break;
                                                }
                                            } else if ("locality".equals(type)) {
                                                citys[0] = short_name;
                                                if (!TextUtils.isEmpty(citys[1])) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(citys[0]) && !TextUtils.isEmpty(citys[1])) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Posted whenever the status is OK and at least one result exists, whether
                        // or not a city was found and even when poi is null.
                        EventBus.getDefault().post(new AmayaEvent.GeoEvent(poi));
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or an unexpected field type lands here; no event is posted and the
            // array is returned with whatever had been filled.
            e.printStackTrace();
        }
        return citys;
    }

    /**
     * Share a hot poi
     */
    public void sharePoi(Context context, SharedPrefsHelper prefsHelper, String poiID, String days, String hours, double latitude, double longitude, String note, IResponseCallback callback) {
        // Default success handling posts SharePoiEvent with the raw body and true.
        if (callback == null) {
            callback = new IResponseCallback() {
                @Override
                public Object parseData(String result, String extra) {
                    EventBus.getDefault().post(new AmayaEvent.SharePoiEvent(result, true));
                    return null;
                }
            };
            // Logged only when no callback is supplied, and at request time, before the online
            // check, so it is recorded even if nothing is sent.
            Amplitude.getInstance().logEvent("Poi_Contributed");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("userId", prefsHelper.getUserId());
            params.put("apiKey", prefsHelper.getApiKey());
            params.put("poi", poiID);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            // Unlike the trending calls, days and hours are strings sent under the plural keys.
            params.put("days", days);
            params.put("hours", hours);
            // A null or empty note is sent as an empty string so the key is always present.
            params.put("note", TextUtils.isEmpty(note) ? "" : note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed share posts SharePoiEvent(null, false).
        AmayaRequest request = new AmayaRequest<>(Request.Method.POST, "https://www.api-host.example/u/poi/share/", params, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                }
                error.printStackTrace();
                EventBus.getDefault().post(new AmayaEvent.SharePoiEvent(null, false));
            }
        });
        // Offline, the share is dropped after the toast, with no event and no retry.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(request);
        } else {
            UIUtil.toastNetworkError(context);
        }
    }

}
