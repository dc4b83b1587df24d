/*
 * Background service that polls the Travis status endpoint once a minute while running and reports
 * the last sync time to the activity as TravisDisplayEvents over EventBus. onStartCommand creates
 * the prefs helper and posts an immediate message. Each handled message sends one status request
 * and schedules the next message 60 seconds later. onDestroy removes pending messages and nulls
 * the handler and prefs, which ends the loop: handleMessage reschedules only while the handler is
 * non-null, and updateTravis returns early without prefs.
 */
package com.calleto.workers.travis;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.TravisModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.AmayaEvent;

import io.intercom.com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class Travisservice extends Service {

    SharedPrefsHelper prefs;


    /**
     * Tied to the main looper because the service is constructed on the main thread; 60 * 1000 ms
     * is the one-minute poll interval.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateTravis();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 60 * 1000);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns without posting a poll message.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (prefs == null) {
            prefs = new SharedPrefsHelper(this);
        }
        if (handler != null) {
            // A delay of 0 makes the first poll run as soon as the main looper handles the
            // message.
            handler.sendEmptyMessageDelayed(0, 0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message, so no further poll is scheduled.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        prefs = null;
    }

    /**
     * 请求Travis当前状态 已启动输出信息呈现(last_sync_time)
     */
    private void updateTravis() {
        // Sends no request when prefs is unset, as after onDestroy.
        if (prefs == null) return;
        TravisModel.instance().getTravisStatusData(this, prefs.getUserId() , prefs.getApiKey(), new IResponseCallback() {
            @Override
            public Object parseData(String jsonResponse, String url) {
                Gson gson = new Gson();
                com.google.gson.Gson gsonMap = new com.google.gson.Gson();
                // The reply must hold a travis object. A non-null last_sync_time inside it is
                // posted with success true; a missing or null one posts a failed event with no
                // time.
                LinkedTreeMap map = (LinkedTreeMap) gsonMap.fromJson(jsonResponse, new TypeToken<Object>(){}.getType());
                if ((((LinkedTreeMap) map.get("travis")).get("last_sync_time") != null)){
                    String last_syn_time = (String) ((LinkedTreeMap) map.get("travis")).get("last_sync_time");
                    EventBus.getDefault().post(new AmayaEvent.TravisDisplayEvent(true, last_syn_time));
                }
                else {
                    EventBus.getDefault().post(new AmayaEvent.TravisDisplayEvent(false,null));
                }
                return null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the next poll still runs because rescheduling does not
                // depend on the reply.
                Log.e("Travis Service", error.toString());
            }
        });
    }

    private void checkInit() {
        if (prefs == null) {
            prefs = new SharedPrefsHelper(getApplicationContext());
        }
    }

}
