/*
 * Sends one POST request carrying the caller's user id, key, position, city and region, and hands
 * the reply to a caller-supplied IResponseCallback. Callers reach one lazily built shared instance
 * through instance(). The shorter getFetchData overload delegates to the longer one, passing an
 * error listener that only prints the stack trace.
 */
package com.calleto.workers.models;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.network.AmayaRequest;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchModel {
	private static FetchModel model;
	private static Object lock = new Object();
	private final static String TAG = FetchModel.class.getSimpleName();
	
	private FetchModel() {
	}

	/**
	 * The second null check inside the lock stops a thread that waited on the lock from building
	 * another instance after the first thread has already assigned one.
	 */
	public static FetchModel instance() {
		if (model == null) {
			synchronized (lock) {
				if (model == null) {
					model = new FetchModel();
				}
			}
		}
		return model;
	}
	
	public void getFetchData(Context context,int userId,String apiKey,String city,String region,double latitude,double longitude,IResponseCallback callback){
		getFetchData( context, userId, apiKey,city, region, latitude,longitude,callback,new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				error.printStackTrace();
			}
		});
	}
	
	public void getFetchData(Context context,int userId,String apiKey,String city,String region,double latitude,double longitude,IResponseCallback callback,Response.ErrorListener errorListener){
		
		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed, and the request is still sent with whatever keys were
		// put before the failure.
		try {
			jsonObject.put("platform", "Android");
			jsonObject.put("userId", userId);
			jsonObject.put("apiKey", apiKey);
			jsonObject.put("latitude", latitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("city", city);
			jsonObject.put("region", region);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AmayaRequest amayaRequest = new AmayaRequest(Method.POST,"https://www.fetchservice.example/m/special/fetch/",jsonObject,callback,errorListener);
		
		// When offline, only a toast appears; the request is never queued, so neither the callback
		// nor the error listener runs.
		if(SherpaNetworkManager.getInstance(context).isOnline()){
			SherpaNetworkManager.getInstance(context).addToRequestQueue(amayaRequest);
		}else{
			UIUtil.toastNetworkError(context);
		}
	
	}
}
