package com.calleto.workers;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One switch for each of the four push flags (chat replies, daily summary, new trips, ads). A
 * change is posted with the user's other three flags to the notification config endpoint, whose
 * answer, in the same form MainActivity reads at start, becomes the app's flags. A failed post
 * puts the switches back.
 */
public class PushNotificationSettingsActivity extends SherpaActivity
        implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat chatSwitch, daySwitch, tripSwitch, adsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_settings);
        findViewById(R.id.ic_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        chatSwitch = (SwitchCompat) findViewById(R.id.switch_chat_push);
        daySwitch = (SwitchCompat) findViewById(R.id.switch_day_push);
        tripSwitch = (SwitchCompat) findViewById(R.id.switch_trip_push);
        adsSwitch = (SwitchCompat) findViewById(R.id.switch_ads_push);
        showFlags();
    }

    /**
     * A flag not yet loaded (null) shows as off, as the push code treats it.
     */
    private void showFlags() {
        setChecked(chatSwitch, SherpaApplication.chatPush);
        setChecked(daySwitch, SherpaApplication.dayPush);
        setChecked(tripSwitch, SherpaApplication.tripPush);
        setChecked(adsSwitch, SherpaApplication.adsPush);
    }

    private void setChecked(SwitchCompat view, Boolean flag) {
        view.setOnCheckedChangeListener(null);
        view.setChecked(flag != null && flag);
        view.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPrefHelper.getUserId(this));
            jsonObject.put("apiKey", SharedPrefHelper.getApiKey(this));
            jsonObject.put("chat_push", chatSwitch.isChecked() ? 1 : 0);
            jsonObject.put("day_push", daySwitch.isChecked() ? 1 : 0);
            jsonObject.put("trip_push", tripSwitch.isChecked() ? 1 : 0);
            jsonObject.put("ads_push", adsSwitch.isChecked() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (!SherpaNetworkManager.getInstance(this).isOnline()) {
            Toast.makeText(this, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
            showFlags();
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/notification/config/"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int chatPush = response.getInt("chat_push");
                    int dayPush = response.getInt("day_push");
                    int tripPush = response.getInt("trip_push");
                    int adsPush = response.getInt("ads_push");
                    SherpaApplication.chatPush = chatPush == 1;
                    SherpaApplication.dayPush = dayPush == 1;
                    SherpaApplication.tripPush = tripPush == 1;
                    SherpaApplication.adsPush = adsPush == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isFinishing()) showFlags();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                Toast.makeText(PushNotificationSettingsActivity.this, R.string.general_error, Toast.LENGTH_SHORT).show();
                showFlags();
            }
        });
        SherpaNetworkManager.getInstance(this).addToRequestQueue(request);
    }
}
