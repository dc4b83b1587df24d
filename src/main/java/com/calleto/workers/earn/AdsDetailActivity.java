/*
 * Shows one ad passed in the intent under "ads_preview" and acts on its buttons. updateAdContent
 * picks the info or click layout from isClick and the small or large image view from isSmallSize,
 * loading the image with Glide. The call and learn-more buttons each log an analytics event, open
 * the dialer or browser with the ad's action string, and add one to a click count kept in shared
 * preferences. extendMembership asks the server to extend membership when that count reaches
 * MEMBERSHIP_CLICKED for a client that is not premium, and winds the count back one step if the
 * request fails.
 */
package com.calleto.workers.earn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.ads.AddPreview;
import com.calleto.workers.network.Endpoints;

import io.intercom.com.bumptech.glide.Glide;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AdsDetailActivity extends SherpaActivity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult to resume a call after the permission
     * prompt.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 0;
    /**
     * Click count that triggers a membership extension; it is also sent as the last argument of
     * that request.
     */
    private static final int MEMBERSHIP_CLICKED = 5;
    @Inject
    @Named("base")
    Endpoints endpoints;
    @Inject
    SharedPrefsHelper prefs;
    /**
     * Holds the extension request so onDestroy can cancel it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private Context context;
    private AddPreview addPreview;
    private ImageView adImageNormal;
    private ImageView adImageSmall;
    private LinearLayout infoLayout;
    private LinearLayout clickLayout;
    /**
     * Local copy of the stored click count, reloaded in onResume and written back by
     * extendMembership.
     */
    private int clickedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_detail);
        // Injection must run before any click handler reads endpoints or prefs.
        SherpaApplication.getComponent().inject(this);
        context = this;
        // The intent must carry an AddPreview here, since updateAdContent below reads it without a
        // null check.
        addPreview = (AddPreview) getIntent().getSerializableExtra("ads_preview");
        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close_add);
        btnClose.setOnClickListener(this);
        TextView notRelevant = (TextView) findViewById(R.id.not_relevant);
        notRelevant.setOnClickListener(this);
        adImageNormal = (ImageView) findViewById(R.id.ads_img_250);
        adImageNormal.setOnClickListener(this);
        adImageSmall = (ImageView) findViewById(R.id.ads_img_50);
        adImageSmall.setOnClickListener(this);
        TextView speakRep = (TextView) findViewById(R.id.speak_rep);
        speakRep.setOnClickListener(this);
        TextView clickToLearn = (TextView) findViewById(R.id.click_to_learn);
        clickToLearn.setOnClickListener(this);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        clickLayout = (LinearLayout) findViewById(R.id.click_layout);

        updateAdContent(addPreview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume keeps the field in step with the stored count before any click
        // adds to it.
        clickedCount = SharedPrefHelper.getClickedAds(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending extension request so its callbacks do not run after the activity is
        // gone.
        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_add:
                finish();
                break;
            case R.id.not_relevant:
                finish();
                break;
            case R.id.speak_rep:
                if (addPreview != null) {
                    handleCall(addPreview);
                }
                break;
            case R.id.click_to_learn:
                if (addPreview != null) {
                    handleClickAdPreview(addPreview);
                }
                break;
            // Clicks on the two ad images land here and do nothing.
            default:
                break;

        }
    }

    private void handleClickAdPreview(AddPreview ads) {
        String url = ads.getAction();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", prefs.getUserId());
            jsonObject.put("ads_link", url);
            Amplitude.getInstance().logEvent("E_ARITY_ADS_LINK_CLICKED", jsonObject);
            FlurryAgent.logEvent("E_ARITY_ADS_LINK_CLICKED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is logged even for an empty URL, but only a non-empty one counts as a click
        // and opens the browser.
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            // The click is counted and stored before the browser starts.
            clickedCount++;
            extendMembership(clickedCount);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * The lint permission warning is suppressed because handleCall checks CALL_PHONE before
     * calling this.
     */
    @SuppressLint("MissingPermission")
    private void handleSpeakRep(AddPreview ads) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", prefs.getUserId());
            jsonObject.put("ads_call", ads.getAction());
            Amplitude.getInstance().logEvent("E_ARITY_ADS_CALLED", jsonObject);
            FlurryAgent.logEvent("E_ARITY_ADS_CALLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clickedCount++;
        extendMembership(clickedCount);

        // The ad's action string is used as the number, so an action of 123 dials tel:123.
        String phoneNum = "tel:" + ads.getAction();
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(phoneNum));
        startActivity(callIntent);
    }

    private void updateAdContent(AddPreview ads) {
        addPreview = ads;
        // Exactly one of the two layouts is visible, chosen by isClick.
        if (ads.isClick()) {
            infoLayout.setVisibility(View.GONE);
            clickLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            clickLayout.setVisibility(View.GONE);
        }

        // Only the image view that received the load is shown; the other is hidden.
        if (ads.isSmallSize()) {
            Glide.with(context).load(ads.getImageUrl()).into(adImageSmall);
            adImageSmall.setVisibility(View.VISIBLE);
            adImageNormal.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(ads.getImageUrl()).into(adImageNormal);
            adImageNormal.setVisibility(View.VISIBLE);
            adImageSmall.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL_PHONE:
                // An interrupted prompt gives an empty array; only a grant resumes the call, using
                // the ad held in addPreview.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSpeakRep(addPreview);
                }
            default:
                break;
        }
    }

    private void handleCall(AddPreview ads) {
        // Without CALL_PHONE the call waits for the permission prompt and continues in
        // onRequestPermissionsResult; with it the call starts at once.
        if (ContextCompat.checkSelfPermission(AdsDetailActivity.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AdsDetailActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            try {
                handleSpeakRep(ads);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void extendMembership(int clickedCount) {
        // The count is stored on every click before the check, so it survives restarts.
        SharedPrefHelper.setClickedAds(context, clickedCount);
        // Only the exact value 5 triggers a request; counts of 6, 7 and so on are stored without
        // asking again.
        if (clickedCount == MEMBERSHIP_CLICKED) {
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so March is sent as "3".
            int month = now.get(Calendar.MONTH) + 1;
            // Premium clients keep the stored count but send no request.
            if (!SharedPrefHelper.getClientPremium(context))
                subscriptions.add(endpoints.extendMembership(prefs.getUserId(), prefs.getApiKey(), month + "", MEMBERSHIP_CLICKED)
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
                                // On failure both copies fall back to 4, so a stored 4 becomes 5
                                // on the next click, fails back to 4, and the following click
                                // sends the request again.
                                AdsDetailActivity.this.clickedCount = MEMBERSHIP_CLICKED - 1;
                                SharedPrefHelper.setClickedAds(context, MEMBERSHIP_CLICKED - 1);
                            }
                        }));
        }
    }
}
