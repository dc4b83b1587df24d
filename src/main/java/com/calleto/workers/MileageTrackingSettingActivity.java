/*
 * Drives the mileage-tracking settings screen: onCreate reads the user id, API key and saved
 * switch states, then wires the rows and switches, and onResume refreshes the fuel row and unit
 * label from stored preferences each time the screen is shown. Row taps open sub-screens directly,
 * except the earning row, which first fetches the user's banks and then opens either the bank list
 * or a tutorial. The Gallevo switch runs through updateGallevoLocationSetting, which logs
 * analytics and posts to the server. Only on success does it write the preference and start or
 * stop tracking; when offline or on an error, the switch is reset from the preference.
 */
package com.calleto.workers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.MyGallevoManager;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.bank.Bank;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.setting.BankTutorialActivity;
import com.calleto.workers.setting.EarningBanksActivity;
import com.calleto.workers.setting.FuelExpenseActivity;
import com.calleto.workers.setting.MeasurementActivity;
import com.calleto.workers.setting.SummaryDisplayActivity;
import com.calleto.workers.util.ProgressIndicator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Settings screen for mileage tracking. Most rows open a sub-screen. The Gallevo switch posts to
 * the server and saves the new state locally only once the server accepts it.
 */
public class MileageTrackingSettingActivity extends SherpaActivity implements View.OnClickListener {

    /**
     * Application context taken in onCreate; all preference reads and writes, toasts in the bank
     * fetch, and the intents started from onClick and navigateNextPage go through it.
     */
    private Context context;
    /**
     * Read once in onCreate; sent in the Gallevo request body as both userId and driverId and also
     * placed in that request's URL path.
     */
    private Integer userId;
    private String apiKey;
    /**
     * Saved Gallevo state at creation, used only for the switch's initial position; later resets
     * reread the preference instead of this field.
     */
    private Boolean gallevoEnabled;
    /**
     * Saved unit flag at creation, used for the unit switch's initial position, where true means
     * checked.
     */
    private Boolean inMiles;
    /**
     * Assigned in onResume, and filled lazily in updateGallevoLocationSetting if it is still null
     * there.
     */
    private Tracker tracker;

    private TextView avgMpgTextView;
    /**
     * Loaded in onResume, so both stay null until the first resume; the string helpers unbox them
     * and need that load to have happened.
     */
    private Integer avgMpg;
    private Double avgGasPrice;

    private TextView mileageTrackingUnit;

    private CheckBox gallevoForegroundCheckbox;
    private SwitchCompat gallevoEnabledCheckbox;
    private SwitchCompat mileageTrackingUnitSwitch;
    private LinearLayout customCategorization,emailReport,measurement;

    @Inject
    @Named("base")
    Endpoints endpoints;
    @Inject
    SharedPrefsHelper prefs;

    private ProgressDialog progress;
    private ProgressIndicator progressIndicator;

    /**
     * Measurement-unit code from preferences; showMeasureText maps 1 and 2 to named titles and
     * every other value to imperial.
     */
    private int unitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mileage_tracking_setting);

        // Injection has to run before any click can reach getBanks or showReportDialog, because
        // both use endpoints and prefs.
        SherpaApplication.getComponent().inject(this);
        context = getApplicationContext();
        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);
        gallevoEnabled = SharedPrefHelper.getGallevoEnabled(context);
        inMiles = SharedPrefHelper.getMileageTrackingUnit(context);
        avgMpgTextView = (TextView) findViewById(R.id.avgMpgNum);
        gallevoEnabledCheckbox = (SwitchCompat) findViewById(R.id.gallevoLocationCheckbox);

        LinearLayout avgMpgSetting = (LinearLayout) findViewById(R.id.avgMpgSetting);
        mileageTrackingUnitSwitch = (SwitchCompat) findViewById(R.id.mileageTrackingUnitSwitch);
        mileageTrackingUnit = (TextView) findViewById(R.id.mileageTrackingUnit);
        customCategorization = (LinearLayout) findViewById(R.id.custom_categorization);
        emailReport = (LinearLayout)findViewById(R.id.summarySetting);
        measurement =(LinearLayout)findViewById(R.id.mileageTrackingUnitSetting);
        LinearLayout expenseCategoryLayout =(LinearLayout)findViewById(R.id.expense_layout);
        LinearLayout earningCategoryLayout =(LinearLayout)findViewById(R.id.earning_layout);
        // Expense and earning rows share this activity's onClick, which dispatches on the view id.
        expenseCategoryLayout.setOnClickListener(this);
        earningCategoryLayout.setOnClickListener(this);
        

        // Initial states are set before the listeners are attached, so restoring saved values does
        // not fire a listener or send a Gallevo request.
        gallevoEnabledCheckbox.setChecked(gallevoEnabled);
        mileageTrackingUnitSwitch.setChecked(inMiles);

        gallevoEnabledCheckbox.setOnCheckedChangeListener(new GallevoOnCheckedChangeListener());
        avgMpgSetting.setOnClickListener(this);
        mileageTrackingUnitSwitch.setOnCheckedChangeListener(new UnitOnCheckedChangeListener());
        customCategorization.setOnClickListener(this);
        emailReport.setOnClickListener(this);
        measurement.setOnClickListener(this);
        progressIndicator = new ProgressIndicator(this);

        ImageView btnBack = (ImageView) findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * After the preference write, updates the label to mi when checked or km otherwise.
     */
    private class UnitOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saved locally at once, with no server call, unlike the Gallevo switch.
            SharedPrefHelper.setMileageTrackingUnit(context, isChecked);
            setMileageTrackingUnitText(isChecked);
        }
    }

    /**
     * onResume rewrites this same label from the measurement-unit preference, so the mi/km text
     * set here holds only until the next resume.
     */
    private void setMileageTrackingUnitText(Boolean inMi) {
        if (inMi) {
            mileageTrackingUnit.setText("mi");
        } else {
            mileageTrackingUnit.setText("km");
        }
    }

    /**
     * Each row opens its screen at once, except the earning row, which goes through the
     * asynchronous bank fetch; unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.avgMpgSetting:
                intent = new Intent(context, FuelExpenseActivity.class);
                startActivity(intent);
                break;
            case R.id.custom_categorization:
                intent = new Intent(context, UpdateCategoryActivity.class);
                startActivity(intent);
                break;
            case R.id.expense_layout:
                intent = new Intent(context, UpdateExpenseCategoryActivity.class);
                startActivity(intent);
                break;
            case R.id.earning_layout:
                Log.d("TAG","earning_layout");
                // Navigation happens in the fetch callback rather than here, because the target
                // screen depends on whether any banks come back.
                getBanks();
                break;
            case R.id.summarySetting:
                intent = new Intent(context, SummaryDisplayActivity.class);
                startActivity(intent);
                break;
            case R.id.mileageTrackingUnitSetting:
                intent = new Intent(context, MeasurementActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns Default for zero and the number as text otherwise; for example, 0 gives Default and
     * 28 gives 28.
     */
    private String avgMpgString() {
        if (avgMpg.intValue() == 0) {
            return "Default";
        }

        return avgMpg + "";
    }

    /**
     * The zero test uses the truncated integer part, so any price below 1.0, such as 0.75, also
     * shows Default, while 3.5 shows $3.50.
     */
    private String avgGasPriceString() {
        if (avgGasPrice.intValue() == 0) {
            return "Default";
        }
        return "$" + String.format("%.2f", avgGasPrice);
    }

    private void toastUpdateSettingError() {
        final int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getApplicationContext(),
                R.string.error_update_setting_general, duration);
        toast.show();
    }

    private void toastNetworkError() {
        final int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getApplicationContext(),
                R.string.error_no_network_connection, duration);
        toast.show();
    }

    /**
     * Detaches the listener while resetting, so putting the switch back does not fire a new
     * Gallevo request, then attaches a fresh listener. The preference it rereads changes only
     * after a server success.
     */
    private void restoreGallevoSwitch() {
        gallevoEnabledCheckbox.setOnCheckedChangeListener(null);
        gallevoEnabledCheckbox.setChecked(SharedPrefHelper.getGallevoEnabled(context));
        gallevoEnabledCheckbox.setOnCheckedChangeListener(new GallevoOnCheckedChangeListener());
    }

    /**
     * Forwards a toggle of the Gallevo switch to updateGallevoLocationSetting and ignores any
     * other view id.
     */
    private class GallevoOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.gallevoLocationCheckbox:
                    if (gallevoEnabledCheckbox != null) {
                        gallevoEnabledCheckbox.setChecked(isChecked);
                    }
                    updateGallevoLocationSetting(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The on flag chooses the URL action and what happens after a server success; the analytics
     * events are sent before the request, whatever its outcome.
     */
    private void updateGallevoLocationSetting(final Boolean on) {
        if (tracker == null) {
            // Falls back to the application tracker if onResume has not assigned one yet.
            tracker = SherpaApplication.tracker;
        }
        String action;
        if (on) {
            action = "activate";
            FlurryAgent.logEvent("E_ACTIVATE_GALLEVO");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_activate_gallevo)).build());
        } else {
            action = "deactivate";
            FlurryAgent.logEvent("E_DEACTIVATE_GALLEVO");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_deactivate_gallevo)).build());
        }

        // Set up the request
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("apiKey", apiKey);
            body.put("driverId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // With userId 42 and on true, the path is "/m/user/42/gallevo/activate/".
        String url = SherpaNetworkManager.getInstance(getApplicationContext())
                .getRequestUrl("/m/user/" + userId + "/gallevo/" + action + "/");

        // Execute the request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Once the activity has finished, we don't want
                        // to execute any code here if the app has
                        // already quit.
                        if (isFinishing()) {
                            return;
                        }

                        // The preference is written only here, after the server accepts, so
                        // restoreGallevoSwitch resets the switch to the last state the server
                        // confirmed.
                        if (on) {
                            SharedPrefHelper.setGallevoEnabled(context, true);
                            MyGallevoManager.startGallevoTracking(context, false);
                        } else {
                            SharedPrefHelper.setGallevoEnabled(context, false);
                            MyGallevoManager.stopGallevoTracking(context, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Once the activity has finished, we don't want
                // to execute any code here if the app has
                // already quit.
                if (isFinishing()) {
                    return;
                }
                // Puts the switch back to the saved state so it matches what the server last
                // accepted.
                toastUpdateSettingError();
                restoreGallevoSwitch();
            }
        });

        // When offline, the request is never queued and neither listener runs. The toast is
        // shown and the switch returns to the saved state.
        if (SherpaNetworkManager.getInstance(getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
        } else {
            toastNetworkError();
            restoreGallevoSwitch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.onPageView();

        // The tracker is refreshed on every resume, and a screen view is reported each time the
        // screen comes to the front.
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_mileage_settings));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Read on each resume rather than in onCreate, so the row shows the stored values whenever
        // the screen returns to the foreground; a load of 28 and 3.5 displays 28 / $3.50.
        avgMpg = SharedPrefHelper.getAvgMpg(context);
        avgGasPrice = SharedPrefHelper.getAvgGasPrice(context);
        showPriceAndGasvalue(avgMpgString(),avgGasPriceString());

        unitType  = SharedPrefHelper.getMeasurementUnit(context);
        updateMeasurementUnit(unitType);

    }

    /**
     * Formats the row as mpg / price, for example Default / Default when both stored values are
     * zero.
     */
    private void showPriceAndGasvalue(String mpg, String gasPrice) {
        avgMpgTextView.setText(String.format("%s / %s",mpg,gasPrice));
    }

    /**
     * Builds a notification whose tap opens MainActivity with CLEAR_TOP, bringing an existing
     * MainActivity instance to the front and removing the activities above it; FLAG_UPDATE_CURRENT
     * replaces the extras of a matching pending intent with request code 0.
     */
    private Notification createTrackingNotification(Context context) {
        // Tie intent to our notification
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mainCollaspedIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("CalleTo")
                .setContentText("Mileage Tracking Is Running")
                .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                .setSmallIcon(R.drawable.push_icon)
                .setContentIntent(mainCollaspedIntent)
                .build();

        return notification;
    }
    /**
     * Lets the user pick a range, turns the picked index into start and end strings with getDates,
     * and asks the server on an IO thread to generate a mileage report, showing the result toast
     * on the main thread.
     */
    private void showReportDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Select date range for the report")
                .setItems(new CharSequence[]{"This Month", "Last Month", "Last 3 Months", "This Year", "Last Year"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item positions 0 to 4 match the cases of getDates, so the two lists have
                        // to stay in the same order.
                        int i = which;
                        String[] dates = getDates(i);
                        endpoints.triggerMileageReport(prefs.getUserId(), prefs.getApiKey(), dates[0], dates[1])
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ResponseBody>() {
                                    @Override
                                    public void call(ResponseBody responseBody) {
                                        Toast.makeText(context, R.string.success_generate_report, Toast.LENGTH_SHORT).show();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (Utils.isNetworkError(throwable)) {
                                            Toast.makeText(MileageTrackingSettingActivity.this, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MileageTrackingSettingActivity.this, R.string.error_generate_report, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Returns {start, end} as strings; the end is today unless a case moves it, and any index
     * outside 0 to 4 gives today for both.
     */
    private String[] getDates(int i) {
        Calendar cal = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();

        switch (i) {
            // This Month
            case 0:
                // Covers the 1st of this month through today.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;

            // Last Month
            case 1:
                // On the 15th of a month this gives the 1st of the previous month through its last
                // day; calEnd moves to the 1st of this month and then back one day, so Calendar
                // handles month lengths.
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                calEnd.set(Calendar.DAY_OF_MONTH, 1);
                calEnd.add(Calendar.DATE, -1);
                break;

            // Last 3 Months
            case 2:
                // The start keeps today's day of month three months back, clamped by Calendar to
                // that month's last day when the month is shorter, and the end stays today.
                cal.add(Calendar.MONTH, -3);
                break;

            // This Year
            case 3:
                // Covers January 1 of this year through today.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, 0);
                break;

            // Last Year
            case 4:
                // Covers January 1 of last year through December 31 of last year, where the end is
                // January 1 of this year moved back one day.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, 0);
                cal.add(Calendar.YEAR, -1);

                calEnd.set(Calendar.DAY_OF_MONTH, 1);
                calEnd.set(Calendar.MONTH, 0);
                calEnd.add(Calendar.DATE, -1);
                break;
        }

        // The pattern is formatted with the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String[] dates = new String[2];
        dates[0] =dateFormat.format(cal.getTime());
        dates[1] =dateFormat.format(calEnd.getTime());

        return dates;
    }

    /**
     * 1 maps to the default title, 2 to metric, and any other value, including 0, to imperial.
     */
    private String showMeasureText(int unit){
        String title="";
        if (unit == 1) {
            title = getString(R.string.title_default);
        } else if (unit == 2) {
            title = getString(R.string.metric);
        } else {
            title = getString(R.string.imperial);
        }
        return title;
    }

    private void updateMeasurementUnit(int unit){
        mileageTrackingUnit.setText(showMeasureText(unit));

    }

    /**
     * The null check covers a call made before onCreate has created the indicator.
     */
    private void showIndicator() {
        if (progressIndicator != null) {
            progressIndicator.setMessage("Check banking");
            progressIndicator.show();
        }
    }

    private void hideIndicator() {
        // Dismisses only while it is showing, so repeated calls do nothing extra.
        if (progressIndicator != null && progressIndicator.isShowing()) {
            progressIndicator.dismiss();
        }
    }

    /**
     * Shows the indicator, fetches the bank list on an IO thread and handles the result on the
     * main thread: success navigates, and failure toasts a network or general message. While the
     * activity is not finishing, each branch hides the indicator.
     */
    private void getBanks() {
        showIndicator();
        Observable<List<Bank>> objectObservable = endpoints.requestBanks(prefs.getUserId(), prefs.getApiKey());
        objectObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Bank>>() {
                    @Override
                    public void call(List<Bank> bankList) {

                        if (isFinishing()) {
                            // The activity no longer exists - don't do anything here.
                            return;
                        }
                        hideIndicator();
                        navigateNextPage(bankList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        if (isFinishing()) {
                            // The activity no longer exists - don't do anything here.
                            return;
                        }
                        if (Utils.isNetworkError(throwable)) {
                            hideIndicator();
                            Toast.makeText(context, R.string.error_no_network_connection, Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            hideIndicator();
                            Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A non-null, non-empty list opens the bank list screen with the list as a Serializable extra,
     * and the cast throws ClassCastException unless the returned list is Serializable at runtime;
     * a null or empty list opens the tutorial with nextTip false.
     */
    private void navigateNextPage(List<Bank> bankList) {
        if (bankList!=null && bankList.size()>0) {
            Intent earningIntent = new Intent(context, EarningBanksActivity.class);
            earningIntent.putExtra("bank_list", (Serializable) bankList);
            startActivity(earningIntent);
        } else {
            Intent bankTutorIntent = new Intent(context, BankTutorialActivity.class);
            bankTutorIntent.putExtra("nextTip",false);
            startActivity(bankTutorIntent);
        }
    }
}
