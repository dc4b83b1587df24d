/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers
 * that screens read and write directly. onCreate builds the dependency component, starts the
 * analytics and crash-reporting SDKs, and stores the application context. It then schedules an
 * hourly logging alarm, opens the local Realm database and starts GPS updates. Most static helpers
 * rely on the stored context, so they only work once onCreate has run. Registering as activity
 * lifecycle callbacks lets the application reset a set of screen flags whenever any activity
 * pauses.
 */
package com.calleto.workers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kochava.android.tracker.Feature;
import com.calleto.workers.dagger.AppModule;
import com.calleto.workers.dagger.DaggerTrackerAppComponent;
import com.calleto.workers.dagger.NetModule;
import com.calleto.workers.dagger.TrackerAppComponent;
import com.calleto.workers.dagger.UberModule;
import com.calleto.workers.helpers.LoggingService;
import com.calleto.workers.helpers.Push;
import com.calleto.workers.helpers.SherpaLocationListener;
import com.calleto.workers.helpers.SherpaNetworkManager;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SherpaApplication extends Application implements Application.ActivityLifecycleCallbacks{

    public static Address address;
    public static String stateCode;
    public static String countryCode;
    public static String zipCode;
    public static GoogleAnalytics googleAnalytics;
    public static Tracker tracker;
    public static PendingIntent loggingAlarmIntent;
    /**
     * Boxed coordinates start at 0.0 and are overwritten only by a non-null last GPS fix in
     * updateListener.
     */
    public static Double latitude = 0.0;
    public static Double longitude = 0.0;
    /**
     * Passed to requestLocationUpdates: an update is delivered only after at least 50 metres and
     * 60 * 1000 = 60000 ms (one minute).
     */
    public static float locationUpdateMinDistance = 50;
    public static long locationUpdateMinTime = 60 * 1000;
    public static ColorStateList blue;
    public static ColorStateList grey;
    public static LocationManager locationManager;
    public static boolean needHighLight;
    public static int appBadgeCount = 0;
    public static boolean isReadSpecial;
    public static boolean isReadMembership;
    public static boolean isUpdateEarn;
    public static boolean isRefreshEarn;
    public static boolean isHighlight;
    public static boolean isReload;
    public static boolean isStarted;
    /**
     * Created lazily by getLocationListener and replaced unconditionally in onCreate, so callers
     * share one instance after startup.
     */
    private static SherpaLocationListener locationListener;
    /**
     * Null until onCreate assigns it. setLoggingAlarm, initRealm, isUSLocation and showBadgeNumber
     * dereference it, and displayLocalPush skips its work while it is null.
     */
    private static Context context;
    public static Boolean lastPromptUpdateForced;
    public static Integer lastPromptUpdateVersion;
    public static Boolean tripPush;
    public static Boolean inDrive;
    public static Boolean dayPush;
    public static Boolean adsPush;
    public static String chatName;
    public static Boolean chatPush;
    public static Boolean discoverEnrolled;
    public static String main_tab_id = "mileage";
    public static String feedText;
    public static Feature kTracker;

    public static final String realmDatabaseFile = "calleto_realm";
    /**
     * Schema version for the Realm file. With deleteRealmIfMigrationNeeded, a schema change that
     * needs migration deletes the stored file instead of migrating it.
     */
    public static final Integer realmVersion = 3;
    public static Realm realm;

    private static TrackerAppComponent component;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, makes classes in secondary dex files loadable
        // by the startup code below.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return context;
    }

    public static SherpaLocationListener getLocationListener() {
        if (locationListener == null) {
            locationListener = new SherpaLocationListener();
        }
        return locationListener;
    }

    /**
     * The static loggingAlarmIntent guard schedules the alarm at most once per process, so later
     * calls, such as the one after signup, do nothing. FLAG_CANCEL_CURRENT with request code 1234
     * replaces any matching pending intent left from an earlier run. The first broadcast is due
     * now, then roughly every hour.
     */
    public static void setLoggingAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (loggingAlarmIntent == null) {
            Intent alarmIntent = new Intent(context, LoggingService.class);
            loggingAlarmIntent = PendingIntent.getBroadcast(context, 1234, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    Calendar.getInstance().getTimeInMillis(),
                    60 * 60 * 1000, // One hour interval
                    loggingAlarmIntent
            );
        }
    }

    /**
     * Looks only at the single most recent task. Returns true when its top activity's package
     * equals this app's package, compared case-insensitively, and false when the service or task
     * list is missing or empty.
     */
    public static Boolean isAppInForeground(Context context) {
        ActivityManager taskInfo = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (taskInfo != null) {
            List<ActivityManager.RunningTaskInfo> stack = taskInfo.getRunningTasks(1);
            if (stack != null && stack.size() > 0 && stack.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Null until onCreate builds the component.
     */
    public static TrackerAppComponent getComponent() {
        return component;
    }

    /**
     * Does nothing unless fine location permission is granted. Calling it again with the
     * shared listener replaces that listener's earlier request. The last GPS fix seeds latitude
     * and longitude only when one exists; otherwise the previous values, 0.0 at start, remain.
     */
    public static void updateListener(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // locationManager is assigned in onCreate, so this must run after that assignment, as it
        // does at the end of onCreate.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationUpdateMinTime, locationUpdateMinDistance, getLocationListener());
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Initialize Dagger components
        component = DaggerTrackerAppComponent.builder()
                .appModule(new AppModule(this))
                .netModule(new NetModule())
                .uberModule(new UberModule())
                .build();

        component.inject(this);

        blue = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        grey = ContextCompat.getColorStateList(this, R.color.light_grey);

        Fabric.with(
                this,
                new Crashlytics.Builder().core(
                        new CrashlyticsCore.Builder()
                                .disabled(false)
                                .build()
                ).build(),
                new Answers()
        );

        Crashlytics.setString("GIT_SHA", "5e718ca");
        Crashlytics.setString("BUILD_TIME", "01--15-2021 10:12:35 AM PST");
        // Must be set before setLoggingAlarm, FacebookSdk, the Feature tracker and initRealm
        // below, because they read this static field.
        context = getApplicationContext();
        Intercom.initialize(this, getString(R.string.intercom_api_key), "YOUR_INTERCOM_APP_ID");
        googleAnalytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds: 1800 means queued hits are sent every 30 minutes.
        googleAnalytics.setLocalDispatchPeriod(1800);
        googleAnalytics.getLogger().setLogLevel(0);
        tracker = googleAnalytics.newTracker(getResources().getString(R.string.ga_tracker));
        // Flurry neither logs nor captures uncaught exceptions.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.init(this, getString(R.string.flurry_api_key));
        // From here on, onActivityPaused below runs for every activity in the app.
        registerActivityLifecycleCallbacks(this);
        setLoggingAlarm();
        FacebookSdk.sdkInitialize(context);
        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(this);
        locationListener = new SherpaLocationListener();
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        // Creates the shared network manager now so later getInstance calls reuse it.
        SherpaNetworkManager.getInstance(getApplicationContext());

        HashMap<String, Object> params = new HashMap<>();
        params.put("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
        params.put("currency", "USD");
        kTracker = new Feature(context, params);
        isReadSpecial = false;

        // The Realm must be opened before location updates start.
        initRealm();
        updateListener(this);
    }

    /**
     * Realm.init must come before building a configuration or opening an instance. The instance is
     * opened on the thread that runs onCreate, and a Realm instance is bound to the thread that
     * opened it.
     */
    private static void initRealm() {
        Realm.init(context);

        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(realmVersion)
                .name(realmDatabaseFile)
                .build();

        realm = Realm.getInstance(realmConfiguration);
    }

    /**
     * Returns the shared Realm instance rather than a configuration, opening it first if onCreate
     * has not yet done so.
     */
    public static Realm getRealmConfig() {
        if (realm == null) {
            initRealm();
        }
        return realm;
    }

    /**
     * True when either source says US: the device locale country (case-insensitive) or countryCode
     * (exact "US"). For example, locale "CA" with countryCode "US" gives false || true = true.
     */
    public static boolean isUSLocation() {
        String locationByDeviceLocale = context.getResources().getConfiguration().locale.getCountry();
        boolean isUSCountryCode = !TextUtils.isEmpty(locationByDeviceLocale) && locationByDeviceLocale.equalsIgnoreCase("US");
        boolean isUSLatLng = (SherpaApplication.countryCode != null) && SherpaApplication.countryCode.equals("US");
        return isUSCountryCode || isUSLatLng;
    }

    /**
     * Sends the current appBadgeCount to the launcher icon badge.
     */
    public static void showBadgeNumber() {
        ShortcutBadger.applyCount(context, appBadgeCount);
    }

    public static void displayLocalPush() {
        Context applicationContext = getAppContext();
        if (applicationContext != null) {
            Log.d("TAG", "displayLocalPush");
            Intent tripIntent = new Intent(applicationContext, MainActivity.class);
            // FLAG_ONE_SHOT lets this notification's intent fire only once, opening MainActivity.
            PendingIntent tripPendingIntent = PendingIntent.getActivity(applicationContext, 0, tripIntent, PendingIntent.FLAG_ONE_SHOT);
            String title = "New Driving Trip";
            String text = "CalleTo recorded a new trip. Click here to categorize it.";
            Push.display(applicationContext, title, text, tripPendingIntent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    /**
     * Runs on every activity pause in the app, clearing the membership and earn-update flags and
     * setting the refresh, reload and highlight flags so the next screen shown sees them.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        isReadMembership = false;
        isUpdateEarn = false;
        isRefreshEarn = true;
        isReload = true;
        isHighlight = true;
        needHighLight = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
