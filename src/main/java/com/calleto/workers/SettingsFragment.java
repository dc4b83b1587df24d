/*
 * Settings screen that shows the signed-in account, the mileage tracking state and the membership
 * status, and turns a tap on each row into a screen launch, an analytics event plus a launch, or a
 * dialog. onCreate stores the application context and injects prefs. onCreateView sets the tracker
 * the handlers use and wires every row to one shared SettingsOnClickListener. onResume refreshes
 * the tracking label and fetches membership from the server again. The membership response is
 * written to shared preferences and then sets the status row's text, colour and clickability
 * through updateMonthlyDrives.
 */
package com.calleto.workers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.MyGallevoManager;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.SherpaLog;
import com.calleto.workers.setting.ProfileSettingActivity;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    /**
     * Application context taken in onCreate, so it outlives the hosting activity. It is used for
     * preferences, intents, toasts and the logout cleanup.
     */
    private Context context;
    private String oldEmail;
    private String oldFirstName;
    private String oldLastName;
    private String oldPhone;
    private String referralCode;
    /**
     * Read from SherpaApplication.chatName when the fragment object is constructed, before
     * onCreate runs.
     */
    private String oldChatName = SherpaApplication.chatName;
    /**
     * The status row and its children are kept as fields so the asynchronous membership response
     * can update them after onCreateView has returned.
     */
    private LinearLayout membershipStatus;
    private ImageView membershipStatusArrow;
    private TextView daysRemaining;

    /**
     * Filled by SettingsFragment_MembersInjector during the inject call in onCreate and null until
     * then. compassNavigationSettings and the membership response both read it.
     */
    @Inject SharedPrefsHelper prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        SherpaApplication.getComponent().inject(this);
    }

    /**
     * Assigned in onCreateView, which runs before any row can be tapped, so every click handler
     * and dialog below can send events through it.
     */
    private Tracker tracker;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_settings));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        TextView signedInAs = (TextView) v.findViewById(R.id.signedInAs);

        // Surrounding whitespace is trimmed from the stored username before it is shown and kept
        // as oldEmail.
        oldEmail = SharedPrefHelper.getUsername(context).trim();

        signedInAs.setText(oldEmail);

        referralCode = SharedPrefHelper.getReferralCode(context);

        membershipStatus = (LinearLayout) v.findViewById(R.id.subscriptionStatus);
        daysRemaining = (TextView) membershipStatus.findViewById(R.id.daysRemaining);
        membershipStatusArrow = (ImageView) membershipStatus.findViewById(R.id.membershipStatusArrow);

        TextView appVersion = (TextView) v.findViewById(R.id.appVersion);
        appVersion.setText(getString(R.string.app_name) + " 37.0");

        // Called with the freshly inflated view because getView() does not return it until
        // onCreateView has returned; onResume passes getView() instead.
        updateMileageTrackingTextView(v);

        LinearLayout mileageTracking = (LinearLayout) v.findViewById(R.id.mileageTracking);
        LinearLayout pushNotificationSettings = (LinearLayout) v.findViewById(R.id.pushNotificationSettings);
        LinearLayout profileSettings = (LinearLayout) v.findViewById(R.id.profileSettings);
        LinearLayout faq = (LinearLayout) v.findViewById(R.id.faq);
        LinearLayout termsOfService = (LinearLayout) v.findViewById(R.id.termsOfService);
        LinearLayout privacyPolicy = (LinearLayout) v.findViewById(R.id.privacyPolicy);
        LinearLayout feedback = (LinearLayout) v.findViewById(R.id.feedback);
        LinearLayout rate = (LinearLayout) v.findViewById(R.id.rate);
        LinearLayout logout = (LinearLayout) v.findViewById(R.id.logout);
        LinearLayout referFriend = (LinearLayout) v.findViewById(R.id.referFriend);
        LinearLayout compassNavigationSettings = (LinearLayout) v.findViewById(R.id.compassNavigationSettings);

        // A single listener instance serves every row and dispatches on view id.
        SettingsOnClickListener listener = new SettingsOnClickListener();
        mileageTracking.setOnClickListener(listener);
        membershipStatus.setOnClickListener(listener);
        pushNotificationSettings.setOnClickListener(listener);
        profileSettings.setOnClickListener(listener);
        faq.setOnClickListener(listener);
        termsOfService.setOnClickListener(listener);
        privacyPolicy.setOnClickListener(listener);
        feedback.setOnClickListener(listener);
        rate.setOnClickListener(listener);
        logout.setOnClickListener(listener);
        referFriend.setOnClickListener(listener);
        compassNavigationSettings.setOnClickListener(listener);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the On/Off label picks up any change to the stored flag made
        // while another screen was in front. Membership is also fetched again each time.
        updateMileageTrackingTextView(getView());
        fetchPremiumMessage();
        FlurryAgent.onPageView();
    }

    /**
     * Reads the stored mileage tracking flag and shows On in blue or Off in light grey. v must be
     * the fragment's root view, which holds mileageTrackingOnOff.
     */
    private void updateMileageTrackingTextView(View v) {
        TextView mileageTrackingOnOff = (TextView) v.findViewById(R.id.mileageTrackingOnOff);
        if (SharedPrefHelper.getGallevoEnabled(context)) {
            mileageTrackingOnOff.setText("On");
            mileageTrackingOnOff.setTextColor(getResources().getColor(R.color.blue));
        } else {
            mileageTrackingOnOff.setText("Off");
            mileageTrackingOnOff.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }

    private void startMileageTrackingActivity() {
        Intent mileageTrackingActivity = new Intent(context, MileageTrackingSettingActivity.class);
        startActivity(mileageTrackingActivity);
    }

    /**
     * Reached only while the status row is clickable, and updateMonthlyDrives turns that off for
     * premium users.
     */
    private void startInAppPremiumActivity() {
        Intent inAppPremiumActivity = new Intent(context, InAppPremiumActivity.class);
        startActivity(inAppPremiumActivity);
    }

    private void startPushNotificationSettingsActivity() {
        Intent pushNotificationSettingActivity = new Intent(context, PushNotificationSettingsActivity.class);
        startActivity(pushNotificationSettingActivity);
    }

    private void startProfileSetting() {
        Intent profileSettingActivity = new Intent(context, ProfileSettingActivity.class);
        startActivity(profileSettingActivity);
    }

    /**
     * Logs a Flurry event and a Google Analytics event, then opens the FAQ screen. termsOfService
     * and privacyPolicy below follow the same pattern with their own event names.
     */
    private void faq () {
        FlurryAgent.logEvent("E_SETTING_FAQ");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_settings_faq)).build());

        Intent faqActivity = new Intent(context, FaqActivity.class);
        startActivity(faqActivity);
    }

    private void termsOfService() {
        FlurryAgent.logEvent("E_SETTING_TOS");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_settings_terms)).build());

        Intent termsOfServiceActivity = new Intent(context, TermsOfServiceActivity.class);
        startActivity(termsOfServiceActivity);
    }

    private void privacyPolicy() {
        FlurryAgent.logEvent("E_SETTING_PRIVACY_POLICY");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_settings_privacy_policy)).build());

        Intent privacyPolicyActivity = new Intent(context, PrivacyPolicyActivity.class);
        startActivity(privacyPolicyActivity);
    }

    /**
     * Opens an email chooser with a fixed recipient and subject. ACTION_SENDTO with a mailto URI
     * limits matches to email apps.
     */
    private void feedback() {
        FlurryAgent.logEvent("E_SETTING_FEEDBACK");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_settings_feedback)).build());

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.fromParts("mailto",
                        "feedback@app.example",
                        null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CalleTo Android Feedback Version 37.0");

        startActivity(Intent.createChooser(emailIntent, "Choose email app"));
    }

    /**
     * Asks for confirmation first. Only the Yes button runs the logout sequence; Cancel just
     * dismisses the dialog.
     */
    private void logout() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage("Are you sure you want to logout?");
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("E_LOGOUT");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_logout)).build());

                // Cancels the logging alarm whose PendingIntent is held by SherpaApplication, so
                // it stops firing after logout. The null check covers the case where no alarm
                // service is returned.
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (manager != null) {
                    manager.cancel(SherpaApplication.loggingAlarmIntent);
                }

                // The sign-out is wrapped in try/catch, so an exception from it only prints a
                // stack trace and the rest of the cleanup still runs. Its callbacks ignore the
                // result.
                try {
                    AuthorizationManager.signOut(context, new Listener<Void, AuthError>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }

                        @Override
                        public void onError(AuthError authError) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops tracking and clears the chat and preference state before the logout event
                // is recorded. All of it uses the application context, so it still works if the
                // activity is gone.
                MyGallevoManager.stopGallevoTracking(context, true);
                Intercom.client().logout();
                SharedPrefHelper.logout(context);
                SherpaLog.create(SherpaLog.EVENT_LOGOUT);

                // The activity may already be detached when the button fires. In that case the
                // switch to LoginActivity is skipped, but the analytics reset below still runs.
                if (getActivity() != null) {
                    getActivity().finish();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
                // Clearing the user id and regenerating the device id before logging Logout means
                // that event and every later one are not tied to the previous user.
                Amplitude.getInstance().setUserId(null);
                Amplitude.getInstance().regenerateDeviceId();
                Amplitude.getInstance().logEvent("Logout");
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Logs that the prompt was shown, then asks whether to rate the app; each answer logs its own
     * event.
     */
    private void rate() {
        FlurryAgent.logEvent("E_SETTING_ASK_FOR_RATING");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_click_rate_app_store)).build());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage("Would you like to rate CalleTo in the Google Play store?");
        dialogBuilder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("E_SETTING_CONFIRM_RATING");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_confirm_rate_app_store)).build());


                String appPackageName = getActivity().getPackageName();
                try {
                    // The market: scheme opens the store app. If no activity handles it,
                    // ActivityNotFoundException falls back to the same listing as a web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        dialogBuilder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("E_SETTING_DISMISS_RATING");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_cancel_rate_app_store)).build());

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.create().show();
    }

    private void referFriend() {
        FlurryAgent.logEvent("E_SETTING_REFER_FRIEND");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_settings_refer_friend)).build());

        startActivity(new Intent(getActivity(), ReferralActivity.class));
    }

    /**
     * Shows a single-choice list whose checked index is the stored preference: 0 is Google Maps
     * and 1 is Waze. Each tap saves the new index at once, so Close only dismisses and there is no
     * separate confirm step.
     */
    private void compassNavigationSettings() {
        final int preferredNavApp = prefs.getPreferredNavApp();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_preferred_nav_app)
                .setSingleChoiceItems(new CharSequence[] {"Google Maps", "Waze"}, preferredNavApp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        prefs.setPreferredNavApp(i);
                    }
                })
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void toastNetworkError() {
        Toast.makeText(context, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }
    private void toastUpdateUserNameError() {
        Toast.makeText(context, getString(R.string.update_user_profile_error), Toast.LENGTH_LONG).show();
    }
    private void toastUpdateProfileError() {
        Toast.makeText(context, getString(R.string.update_profile_error), Toast.LENGTH_LONG).show();
    }
    private void toastPromoCodeError() {
        Toast.makeText(context, getString(R.string.promo_code_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts userId and apiKey to the membership endpoint and, on success, stores the premium and
     * expiry flags and updates the status row. The request is queued only when the network manager
     * reports online. Errors are ignored, so the row keeps whatever it showed before.
     */
    private void fetchPremiumMessage() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", SharedPrefHelper.getUserId(context));
            params.put("apiKey", SharedPrefHelper.getApiKey(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl("/m/user/membership/"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment is detached. Returning early
                        // avoids touching getActivity() and the views in updateMonthlyDrives.
                        if(!isAdded()) {
                            return;
                        }

                        // Defaults used when the response has no membership object: not premium
                        // and zero days. The stored expired flag is left unchanged in that case.
                        boolean isUserPremium = false;

                        int dayDifference = 0;

                        JSONObject membership = response.optJSONObject("membership");
                        if (membership != null) {
                            Boolean isPremium = membership.optBoolean("is_premium", false);
                            isUserPremium = isPremium;
                            String trial_expiration_date_string = membership.optString("trial_expiration_date");
                            // The raw expiration string is stored before parsing, even when it
                            // later turns out to be malformed.
                            prefs.setMembershipExpirationDate(trial_expiration_date_string);

                            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
                            // If the date is missing or malformed, parsing fails, the value is
                            // reported to Crashlytics, and expirationDate stays at the current
                            // moment.
                            Date expirationDate = new Date();
                            try {
                                expirationDate = dateParser.parse(trial_expiration_date_string);
                            } catch (ParseException e) {
                                Crashlytics.setString("Expiration date", trial_expiration_date_string);
                                Crashlytics.logException(e);
                            }

                            // The start date is today at 23:59 in the default time zone, with
                            // seconds and milliseconds kept from now, so the difference is
                            // measured from the end of the current day.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            Date startDate = calendar.getTime();

                            dayDifference = Utils.getDayDifference(startDate, expirationDate);

                            // Expired only when the day difference is negative and the user is not
                            // premium. For example, a difference of -1 with is_premium false
                            // stores true, while the same -1 with is_premium true stores false.
                            SharedPrefHelper.setClientExpired(context, dayDifference < 0 && !isPremium);

                        }
                        // Premium is written on every successful response, including false when no
                        // membership object came back.
                        SharedPrefHelper.setClientPremium(context, isUserPremium);
                        updateMonthlyDrives(isUserPremium, dayDifference);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        }
    }

    /**
     * Premium users see the member label in blue, with the arrow hidden and the row unclickable so
     * the upgrade screen cannot open. Everyone else sees the remaining-days text in red, with the
     * arrow shown and the row clickable, which opens InAppPremiumActivity.
     */
    private void updateMonthlyDrives(boolean isUserPremium, int daysLeft) {
        if (isUserPremium) {
            daysRemaining.setText(R.string.member);
            daysRemaining.setTextColor(getActivity().getResources().getColor(R.color.blue));
            membershipStatusArrow.setVisibility(View.INVISIBLE);
            membershipStatus.setClickable(false);
        } else {
            daysRemaining.setText(Utils.getRemainingDaysString(context, daysLeft));
            membershipStatusArrow.setVisibility(View.VISIBLE);
            daysRemaining.setTextColor(getActivity().getResources().getColor(R.color.red));
            membershipStatus.setClickable(true);
        }
    }

    /**
     * Converts the field's text to a String and applies the same TextUtils.isEmpty check as the
     * String overload, which is true for null or zero length.
     */
    private boolean isEmpty(EditText editText) {
        String text = editText.getText().toString();
        return isEmpty(text);
    }

    private boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    /**
     * Shared by all settings rows. Each case maps a row id to its handler, and a tap on any other
     * view does nothing.
     */
    private class SettingsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.mileageTracking:
                    startMileageTrackingActivity();
                    break;
                case R.id.referFriend:
                    referFriend();
                    break;
                case R.id.subscriptionStatus:
                    startInAppPremiumActivity();
                    break;
                case R.id.pushNotificationSettings:
                    startPushNotificationSettingsActivity();
                    break;
                case R.id.profileSettings:
                    startProfileSetting();
                    break;
                case R.id.faq:
                    faq();
                    break;
                case R.id.termsOfService:
                    termsOfService();
                    break;
                case R.id.privacyPolicy:
                    privacyPolicy();
                    break;
                case R.id.feedback:
                    feedback();
                    break;
                case R.id.rate:
                    rate();
                    break;
                case R.id.logout:
                    logout();
                    break;
                case R.id.compassNavigationSettings:
                    compassNavigationSettings();
                    break;
            }
        }
    }
}
