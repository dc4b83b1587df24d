/*
 * Fetches map data for the signed-in user and reports results on the default EventBus rather than
 * returning them: passenger heat maps, nearby drivers, driver heat maps, platform-share updates
 * and service info. Each request method builds a JSON body from SharedPrefsHelper credentials and
 * the map position, wraps it in an AmayaRequest, and queues it only when online. Its parse
 * callback posts a success event, while a parse exception or network error posts the same event
 * type flagged false. Service info is also stored in prefs, and its marker images are downloaded
 * through Glide, resized into the app cache dir under digest-based names, and returned as a
 * name-to-path map.
 */
package com.calleto.workers.models;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.network.AmayaRequest;
import com.calleto.workers.models.network.Driver;
import com.calleto.workers.models.network.Heatmap;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.models.network.PaxHeatmap;
import com.calleto.workers.models.network.ServiceInfo;
import com.calleto.workers.util.AmayaEvent.HeatMapDriverEvet;
import com.calleto.workers.util.AmayaEvent.HeatMapEvet;
import com.calleto.workers.util.AmayaEvent.PaxHeatMapEvet;
import com.calleto.workers.util.AmayaEvent.PlatformShareEvet;
import com.calleto.workers.util.AmayaEvent.ServiceInfoCarEvent;
import com.calleto.workers.util.AmayaEvent.ServiceInfoEvent;
import com.calleto.workers.util.UIUtil;

import io.intercom.com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatMapModel {
	private static Object lock = new Object();
	private static HeatMapModel model;
	private static final String HASH_ALGORITHM = "MD5";
	private static final int RADIX = 10 + 26; // 10 digits + 26 letters

	private HeatMapModel() {
	}

	/**
	 * The inner null check stops a thread that waited on the lock from replacing an instance that
	 * another thread has already assigned.
	 */
	public static HeatMapModel instance() {
		if (model == null) {
			synchronized (lock) {
				if (model == null) {
					model = new HeatMapModel();
				}
			}
		}
		return model;
	}

	public void getPaxHeatMaps(final Context context, final SharedPrefsHelper prefs, LatLng location, LatLngBounds bounds, int zoom, int weekday, int hour) {

		// This also fires the driver request, so one call yields two independent events,
		// HeatMapDriverEvet and PaxHeatMapEvet, and subscribers must not rely on the order in
		// which they arrive.
		getDrivers( context,  prefs,  location,  bounds,  zoom);
		// Bounds are sent as minLon,minLat,maxLon,maxLat with six decimals. Locale.US keeps the
		// decimal point, so southwest (1.3, 103.8) and northeast (1.4, 103.9) give
		// 103.800000,1.300000,103.900000,1.400000.
		String boundsStr = String.format(Locale.US, "%1$f,%2$f,%3$f,%4$f", bounds.southwest.longitude, bounds.southwest.latitude, bounds.northeast.longitude, bounds.northeast.latitude);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", prefs.getUserId());
			jsonObject.put("apiKey", prefs.getApiKey());
			jsonObject.put("lat", location.latitude);
			jsonObject.put("lon", location.longitude);
			jsonObject.put("bounds", boundsStr);
			jsonObject.put("zoom", zoom);
			jsonObject.put("weekday", weekday);
			jsonObject.put("hour", hour);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AmayaRequest amayaRequest = new AmayaRequest(Method.POST, "https://www.heatmapservice.example/u/service/heatmap/pax/", jsonObject,new IResponseCallback(){

			@Override
			public String parseData(String resultStr, String optional) {

				try {
					com.alibaba.fastjson.JSONObject object = JSON.parseObject(resultStr);
					// If the body has no pax_heatmap array, getJSONArray returns null and toString
					// throws, which lands in the catch and posts a failed event.
					List<PaxHeatmap> paxHeatmaps = JSON.parseArray(object.getJSONArray("pax_heatmap").toString(),PaxHeatmap.class);
					EventBus.getDefault().post(new PaxHeatMapEvet(paxHeatmaps,true));
				} catch (Exception e) {
					EventBus.getDefault().post(new PaxHeatMapEvet(null,false));
					e.printStackTrace();
				}
				return resultStr;
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String base = new String(error.networkResponse.data);
				}
				error.printStackTrace();
				// A network or HTTP error posts the same failure event as a parse error, so
				// subscribers cannot tell the two apart.
				EventBus.getDefault().post(new PaxHeatMapEvet(null,false));
			}
		});
		// 请求首先会判断当前网络状态
		if (SherpaNetworkManager.getInstance(context).isOnline()) {
			SherpaNetworkManager.getInstance(context).addToRequestQueue(amayaRequest);
		} else {
			// When offline, only a toast is shown and no event is posted, so a subscriber waiting
			// for PaxHeatMapEvet receives nothing.
			UIUtil.toastNetworkError(context);
		}
	}

	/**
	 * 获取位置
	 * center（lat,lon）附近的司机位置，boundsextent的格式是minLong,minLat,maxLong,maxLat
	 */
	public void getDrivers(final Context context, final SharedPrefsHelper prefs, LatLng location, LatLngBounds bounds, int zoom ){
		// This is the same bounds string as in getPaxHeatMaps, but the body carries no weekday or
		// hour.
		String boundsStr = String.format(Locale.US, "%1$f,%2$f,%3$f,%4$f", bounds.southwest.longitude, bounds.southwest.latitude, bounds.northeast.longitude, bounds.northeast.latitude);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", prefs.getUserId());
			jsonObject.put("apiKey", prefs.getApiKey());
			jsonObject.put("lat", location.latitude);
			jsonObject.put("lon", location.longitude);
			jsonObject.put("bounds", boundsStr);
			jsonObject.put("zoom", zoom);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AmayaRequest amayaRequest = new AmayaRequest(Method.POST, "https://www.heatmapservice.example/u/service/heatmap/driver/", jsonObject,new IResponseCallback(){

			@Override
			public String parseData(String resultStr, String optional) {

				try {
					com.alibaba.fastjson.JSONObject object = JSON.parseObject(resultStr);
					// Only the drivers array is read; a missing array throws and is reported as a
					// failed HeatMapDriverEvet.
					List<Driver> drivers = JSON.parseArray(object.getJSONArray("drivers").toString(),Driver.class);
					EventBus.getDefault().post(new HeatMapDriverEvet(true,drivers));

				} catch (Exception e) {
					EventBus.getDefault().post(new HeatMapDriverEvet(false,null));
					e.printStackTrace();
				}
				return resultStr;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			if (error.networkResponse != null && error.networkResponse.data != null) {
				String base = new String(error.networkResponse.data);
			}
			error.printStackTrace();
			EventBus.getDefault().post(new HeatMapDriverEvet(false,null));
		}
	});
		// 请求首先会判断当前网络状态
		if (SherpaNetworkManager.getInstance(context).isOnline()) {
			SherpaNetworkManager.getInstance(context).addToRequestQueue(amayaRequest);
		} else {
			// When offline, no HeatMapDriverEvet is posted at all.
			UIUtil.toastNetworkError(context);
		}
}


	/**
	 * Posts to the same driver endpoint as getDrivers but reads two arrays from the reply and
	 * reports them together in one HeatMapEvet.
	 */
	public void getDriverHeatMaps(final Context context, final SharedPrefsHelper prefs, LatLng location, LatLngBounds bounds, int zoom) {
		String boundsStr = String.format(Locale.US, "%1$f,%2$f,%3$f,%4$f", bounds.southwest.longitude, bounds.southwest.latitude, bounds.northeast.longitude, bounds.northeast.latitude);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", prefs.getUserId());
			jsonObject.put("apiKey", prefs.getApiKey());
			jsonObject.put("lat", location.latitude);
			jsonObject.put("lon", location.longitude);
			jsonObject.put("bounds", boundsStr);
			jsonObject.put("zoom", zoom);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AmayaRequest amayaRequest = new AmayaRequest(Method.POST, "https://www.heatmapservice.example/u/service/heatmap/driver/", jsonObject,new IResponseCallback(){

			@Override
			public String parseData(String resultStr, String optional) {

				try {
					com.alibaba.fastjson.JSONObject object = JSON.parseObject(resultStr);
					List<Driver> drivers = JSON.parseArray(object.getJSONArray("drivers").toString(),Driver.class);
					// If either the drivers or the heatmap array is missing, the whole event
					// becomes a failure, even when the other array parsed.
					List<Heatmap> heatmaps = JSON.parseArray(object.getJSONArray("heatmap").toString(),Heatmap.class);
					EventBus.getDefault().post(new HeatMapEvet(true,drivers,heatmaps));

				} catch (Exception e) {
					EventBus.getDefault().post(new HeatMapEvet(false,null,null));
					e.printStackTrace();
				}
				return resultStr;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String base = new String(error.networkResponse.data);
				}
				error.printStackTrace();
				EventBus.getDefault().post(new HeatMapEvet(false,null,null));
			}
		});
		// 请求首先会判断当前网络状态
		if (SherpaNetworkManager.getInstance(context).isOnline()) {
			SherpaNetworkManager.getInstance(context).addToRequestQueue(amayaRequest);
		} else {
			UIUtil.toastNetworkError(context);
		}
	}

	/**
	 * The platform name is carried in both the success and failure events, so a subscriber can
	 * tell which share request finished.
	 */
	public void postPlatformsForShare(final Context context, final SharedPrefsHelper prefs, LatLng location, final String platform) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", prefs.getUserId());
			jsonObject.put("apiKey", prefs.getApiKey());
			jsonObject.put("latitude", location.latitude);
			jsonObject.put("longitude", location.longitude);
			jsonObject.put("service", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AmayaRequest amayaRequest = new AmayaRequest(Method.POST, "https://www.heatmapservice.example/u/service/update/", jsonObject, new IResponseCallback() {

			@Override
			public String parseData(String resultStr, String optional) {

				try {
					// Success is posted for any body that reaches this callback; the body itself
					// is not inspected.
					EventBus.getDefault().post(new PlatformShareEvet(platform,true));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultStr;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String base = new String(error.networkResponse.data);
				}
				error.printStackTrace();
				EventBus.getDefault().post(new PlatformShareEvet(platform,false));
			}
		});
		// 请求首先会判断当前网络状态
		if (SherpaNetworkManager.getInstance(context).isOnline()) {
			SherpaNetworkManager.getInstance(context).addToRequestQueue(amayaRequest);
		} else {
			UIUtil.toastNetworkError(context);
		}

	}

	/**
	 * Sends only the credentials; the reply is handed to parseDataForServiceInfo, which does the
	 * caching and event posting.
	 */
	public void getServiceInfos(final Context context, final SharedPrefsHelper prefs) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", prefs.getUserId());
			jsonObject.put("apiKey", prefs.getApiKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AmayaRequest amayaRequest = new AmayaRequest(Method.POST, "https://www.heatmapservice.example/u/service/info/", jsonObject, new IResponseCallback() {

			@Override
			public String parseData(String resultStr, String optional) {
				parseDataForServiceInfo(resultStr, prefs, context);
				return resultStr;
			}


		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String base = new String(error.networkResponse.data);
				}
				error.printStackTrace();
				EventBus.getDefault().post(new ServiceInfoEvent(null,null,false));
			}
		});
		// 请求首先会判断当前网络状态
		if (SherpaNetworkManager.getInstance(context).isOnline()) {
			SherpaNetworkManager.getInstance(context).addToRequestQueue(amayaRequest);
		} else {
			UIUtil.toastNetworkError(context);
		}

	}


	/**
	 * An empty body counts as success with null lists. Otherwise the raw body is stored in prefs
	 * once it parses, so a body that fails to parse is not saved, and any exception here posts a
	 * failed event.
	 */
	public void parseDataForServiceInfo(String resultStr, SharedPrefsHelper prefs, Context context) {
		try {
			if (TextUtils.isEmpty(resultStr)) {
				EventBus.getDefault().post(new ServiceInfoEvent(null,null,true));
			} else {
						// A body that is not a JSON array throws here, before setServiceInfos
						// runs.
						List<ServiceInfo> serviceInfos = JSONArray.parseArray(resultStr, ServiceInfo.class);
							prefs.setServiceInfos(resultStr);
						HashMap<String, String> serviceCardMaps = null;
						if (serviceInfos != null && serviceInfos.size() >= 0) {
							// getServiceCars downloads every marker image before the event is
							// posted, so this call waits for all downloads. Its exceptions reach
							// the catch below after the body has already been saved to prefs.
							serviceCardMaps = getServiceCars(serviceInfos, context);
						}

						// The event carries both the parsed list and the name-to-path map, which
						// stays null when the list is null.
						EventBus.getDefault().post(new ServiceInfoEvent(serviceInfos,serviceCardMaps,true));
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ServiceInfoEvent(null,null,false));
		}

	}

	/**
	 * 缓存serviceInfo里面的地图标记图片
	 */
	private HashMap<String, String> getServiceCars(List<ServiceInfo> serviceInfos, Context context) throws InterruptedException, ExecutionException {
		HashMap<String, String> serviceCardMap = new HashMap<>();
		// Resized markers go directly into the app's internal cache directory, keyed by a name
		// derived from the marker URL.
		String cacheRoot = context.getCacheDir().getAbsolutePath();
		try {
			// One digest instance serves the whole loop; digest() in generateName resets it, so
			// each name depends only on its own URL. If MD5 is unavailable, the catch returns the
			// map still empty.
			MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);
			for (int i = 0, imax = serviceInfos.size(); i < imax; i++) {
				ServiceInfo serviceInfo = serviceInfos.get(i);
				// get() waits until Glide has the marker image on disk. An interruption or failed
				// download propagates out and ends the loop for the remaining services.
				File cacheFile = Glide.with(context).load(serviceInfo.getMap_marker()) //
						.downloadOnly(10, 10)//
						.get();
				if (cacheFile != null) {
					String md5Name = generateName(messageDigest, serviceInfo.getMap_marker());
					String cacheName = cacheRoot + "/" + md5Name;
					File localCacheFile = new File(cacheName);
					// A file left by an earlier run is reused without resizing again. Only this
					// branch also records local_path on the ServiceInfo.
					if(localCacheFile.exists()){
						serviceInfo.setLocal_path(cacheName);
						// The map is keyed by service name, so when two services share a name, the
						// later one overwrites the earlier one.
						serviceCardMap.put(serviceInfo.getName(), cacheName);
					}else{
						// Otherwise the downloaded image is written to cacheName through
						// UIUtil.createUploadSuitPic, and a null result leaves this service out of
						// the map.
						File resultFile = UIUtil.createUploadSuitPic(cacheFile.getPath(), cacheName ,50, 50, 100,null);
						if (resultFile != null) {
							serviceCardMap.put(serviceInfo.getName(), resultFile.getAbsolutePath());
						}
					}
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return serviceCardMap;
	}

	/**
	 * Runs getServiceCars on a new thread so the waiting downloads stay off the caller's thread. A
	 * null or empty list returns without posting, and an interruption or failed download is only
	 * printed, also with no event.
	 */
	public void getServiceCarsByCache(final List<ServiceInfo> serviceInfos, final Context context) {
		if (serviceInfos == null || serviceInfos.size() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> serviceCardMap = getServiceCars(serviceInfos, context);
					EventBus.getDefault().post(new ServiceInfoCarEvent(serviceCardMap,true));
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public String generateName(MessageDigest messageDigest, String uri) {
		// getBytes uses the platform default charset, and a null uri throws here.
		messageDigest.update(uri.getBytes());
		byte[] md5 = messageDigest.digest();
		// The 16-byte digest is read as a signed two's-complement number, then made positive and
		// written in base 36. Leading zeros vanish, so name lengths vary; for example, a digest of
		// sixteen 0xFF bytes is -1, becomes 1 and yields "1".
		BigInteger bi = new BigInteger(md5);
		return bi.abs().toString(36);
	}

}
